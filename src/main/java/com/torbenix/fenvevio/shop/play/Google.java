/*
 * Gatekeeper for Google Play Billing. It checks by reflection that the billing library classes and
 * GoogleBilling can be loaded before delegating a purchase query, so builds without the library
 * report failure through the callback instead of failing to link.
 */
package com.torbenix.fenvevio.shop.play;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONArray;

public class Google {

    /**
     * GoogleBilling fills products with every product id of every purchase and receipts with one
     * JSON string per purchase, so the two arrays can differ in length.
     */
    public interface Callback {
        void onSucc(JSONArray products, JSONArray receipts);
        void onFail(int code, String message);
    }

    private static final int ERR_CODE_NOT_SUPPORT = -1;

    private static final String[] GOOGLE_SUPPORT_CHECK_LIST = new String[]{
            "com.android.billingclient.api.BillingClient",
            "com.torbenix.fenvevio.shop.play.GoogleBilling",

            "com.android.billingclient.api.QueryPurchasesParams",
            "com.android.billingclient.api.PurchasesResponseListener"
    };

    public static final boolean isSupportGoogleBilling() {
        try {
            // The first class that fails to load throws and makes the result false. Catching
            // Throwable also covers linkage errors, not only ClassNotFoundException.
            for (String clzName : GOOGLE_SUPPORT_CHECK_LIST) {
                Class.forName(clzName);
            }
            return true;

        } catch (Throwable e) {
            LogUtil.i("GOOGLE", "isSupportGoogleBilling catch exception, do not support google billing pay service");
            return false;
        }
    }

    public static void getPurchaseItems(final Callback callback) {
        // With no callback there is nowhere to report, so nothing is done.
        if(callback == null) {
            return;
        }
        if (!isSupportGoogleBilling()) {
            callback.onFail(ERR_CODE_NOT_SUPPORT, "Google Billing Not Support");
            return;
        }
        GoogleBilling.instance().getPurchaseItems(FenveVio.getInstance().getCtx(), callback);
    }

}
