/*
 * Queries the Play Billing Library for the user's owned in-app purchases and hands their product
 * ids and raw purchase JSON to a Google.Callback. A single instance holds one BillingClient,
 * created on first use. Each query connects if the client isn't ready, runs queryPurchasesAsync,
 * and ends the connection after the response, so the next call connects again. Failures use -1
 * when the Play Store package is absent and -2 for connection or query errors.
 */
package com.torbenix.fenvevio.shop.play;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.torbenix.fenvevio.FenveVio;

import java.util.List;

import org.json.JSONArray;

public class GoogleBilling implements PurchasesUpdatedListener {
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    private static final String TAG = "hysdk.GoogleChannel";

    /**
     * Created by the first getPurchaseItems call and kept for later calls.
     */
    private BillingClient mBillingClient = null;

    private GoogleBilling() {}

    public static GoogleBilling instance() {
        return InstanceHolder.instance;
    }

    /**
     * Purchase updates are ignored; this class only reads purchases the user already owns.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }

    public void getPurchaseItems(Context context, final Google.Callback callback) {
        if (!isHaveGooglePlay()) {
            callback.onFail(-1, "Not Support");
            return;
        }
        if (mBillingClient == null) {
            // The application context is passed so the long-lived client doesn't keep a reference
            // to the context given by the caller.
            mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }

        if (mBillingClient.isReady()) {
            queryInventoryByType(BillingClient.ProductType.INAPP, callback);
        } else {
            // Setup failure and a reported disconnect both map to -2 with the same message.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryInventoryByType(BillingClient.ProductType.INAPP, callback);
                    } else {
                        callback.onFail(-2, "fail to connect billing service");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    callback.onFail(-2, "fail to connect billing service");
                }
            });
        }
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds a Play Store that was uninstalled but kept its data.
     * NameNotFoundException leaves info null, which gives false.
     */
    private boolean isHaveGooglePlay() {
        final PackageManager pm = FenveVio.getInstance().getCtx().getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(GOOGLE_PLAY_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    private void queryInventoryByType(@BillingClient.ProductType String type, final Google.Callback callback) {
        Log.d(TAG, "queryInventoryByType -> " + type);
        if (mBillingClient == null) {
            return;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    JSONArray productIds = new JSONArray();
                    JSONArray receipts = new JSONArray();
                    // Example: purchase A with [p1] and purchase B with [p2, p3] give productIds
                    // [p1, p2, p3] and receipts [A's JSON, B's JSON].
                    for (Purchase purchase : list) {
                        for(String product: purchase.getProducts()) {
                            productIds.put(product);
                        }
                        String receipt = purchase.getOriginalJson();
                        receipts.put(receipt);
                    }
                    callback.onSucc(productIds, receipts);
                } else {
                    callback.onFail(-2, "fail to query purchases");
                }
                // Ends the connection after every response, whether it succeeded or failed.
                if (mBillingClient.isReady()) {
                    mBillingClient.endConnection();
                }
            }
        });
    }

    private static final class InstanceHolder {
        /**
         * The JVM initializes this holder class once, on the first instance() call, which creates
         * the single GoogleBilling.
         */
        private static final GoogleBilling instance = new GoogleBilling();
    }

}
