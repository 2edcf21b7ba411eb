/*
 * Handles Google Play purchases of promo items on a background task. It asks the gateway for promo
 * details on their SKUs, acts on silent items directly, and shows a single dialog for the rest.
 * addOrders runs getPromoDetailList, then handleSilenceItem, then handleBestPopWindowItem. The
 * actStatus and exchange flags of each item pick the action: inactive items are consumed,
 * exchangeable ones are synced to the server with 1, and the others are only logged. Dialogs are
 * posted to GlobalVars.globalHandler, while the gateway request and consume calls made here stay
 * on the background task.
 */
package com.brivovia.payment.biz.google.handler;

import com.android.billingclient.api.Purchase;
import com.brivovia.apmsdk.framework.common.CommonVars;
import com.brivovia.payment.biz.api.GatewayService;
import com.brivovia.payment.biz.google.GooglePromoDialogHelper;
import com.brivovia.payment.biz.google.entity.GooglePromo;
import com.brivovia.payment.biz.google.util.PurchaseHelper;
import com.brivovia.payment.channel.impl.GoogleChannel;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePromoPurchaseHandler {

    private static final String TAG = "GooglePromo";

    /**
     * Gateway service name that getPromoDetailList sends for the promo lookup.
     */
    public static final String PROMO_SERVICE = "com.pay.promo.activity";

    GooglePromoDialogHelper mDialogHelper = null;
    GoogleChannel mChannel;

    public GooglePromoPurchaseHandler(GoogleChannel channel) {
        mChannel = channel;
        mDialogHelper = new GooglePromoDialogHelper(channel);
    }

    
    /**
     * Returns at once, and the lookup runs through TaskExecutor. The list is read later inside
     * that task, so it must not change after the call.
     */
    public void addOrders(final List<Purchase> promoPurchaseList) {
        Logs.d(TAG, "add google promo order, size = " + promoPurchaseList.size());
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {

                // Builds the comma-joined order ids used in the log lines, then drops the trailing
                // comma. For example, ids A and B give "A,B," and then "A,B".
                StringBuffer buffer = new StringBuffer();
                for (Purchase purchase : promoPurchaseList) {
                    buffer.append(purchase.getOrderId()).append(",");
                }
                buffer.deleteCharAt(buffer.length() - 1);

                Logs.a(TAG, "gw_promo_query", "rs=start&pid=" + buffer.toString());
                List<GooglePromo> promoList = getPromoDetailList(promoPurchaseList);
                // A null or empty detail list only logs a failure. No purchase is consumed, synced
                // or shown.
                if (promoList == null || promoList.isEmpty()) {
                    Logs.a(TAG, "gw_promo_query", "rs=fail&pid=" + buffer.toString());
                    return;
                }
                
                Logs.a(TAG, "gw_promo_query", "rs=succ&pid=" + buffer.toString());

                List<GooglePromo> popPromos = handleSilenceItem(promoList);
                handleBestPopWindowItem(popPromos);
            }
        });
    }

    /**
     * Sends the SKUs of the purchases to the gateway in HMAC_SHA256 mode. GooglePromo.parseList
     * then pairs the response with the same purchase list.
     */
    private List<GooglePromo> getPromoDetailList(final List<Purchase> promoPurchaseList) {
        JSONObject promoDetail = GatewayService.request(CommonVars.context, CommonVars.GAME_ID, new GatewayService.RequestBuilder() {
            @Override
            public String service() {
                return PROMO_SERVICE;
            }

            @Override
            public String secureMode() {
                return "HMAC_SHA256";
            }

            @Override
            public void buildRequestParams(JSONObject params) throws JSONException {
                JSONArray array = new JSONArray();
                for (Purchase purchase : promoPurchaseList) {
                    array.put(PurchaseHelper.getSku(purchase));
                }
                // The array goes in as its JSON text under prd_ids. For example, two SKUs s1 and
                // s2 give ["s1","s2"].
                params.put("prd_ids", array.toString());
            }

        });

        return GooglePromo.parseList(promoDetail, promoPurchaseList);
    }

    /**
     * Returns the items flagged for a popup untouched. Every other item is handled here without
     * any dialog.
     */
    private List<GooglePromo> handleSilenceItem(List<GooglePromo> promoList) {

        Logs.d(TAG, "handleSilenceItem, size = " + promoList.size());

        List<GooglePromo> popPromos = new ArrayList<GooglePromo>();

        for (GooglePromo promo : promoList) {
            if (promo.isPopWindow()) {
                popPromos.add(promo);
            } else {
                if (!promo.isActStatus()) {
                    Logs.a(TAG, "gw_promo_silence", "rs=expired" + "&pid=" + PurchaseHelper.getSku(promo.purchase));
                    // Consume errors are swallowed so the remaining items in the loop are still
                    // processed.
                    try {
                        mChannel.consume(promo.purchase);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!promo.isExchange()) {
                    Logs.a(TAG, "gw_promo_silence", "rs=overTime" + "&pid=" + PurchaseHelper.getSku(promo.purchase));
                } else {
                    Logs.a(TAG, "gw_promo_silence", "rs=redeem" + "&pid=" + PurchaseHelper.getSku(promo.purchase));
                    mChannel.syncOrder2Server(promo.purchase, 1);
                }
            }
        }

        return popPromos;
    }

    /**
     * Sorts the items into the same three groups as handleSilenceItem. Only the first item of the
     * first non-empty group, in the order redeem, over-time, expired, gets a dialog, and the rest
     * are left alone this pass. For example, with one expired item and two exchangeable ones, the
     * first exchangeable item gets the redeem dialog and the expired one is not consumed.
     */
    private void handleBestPopWindowItem(List<GooglePromo> promoList) {

        final List<GooglePromo> unActList = new ArrayList<GooglePromo>();
        final List<GooglePromo> unExchangeList = new ArrayList<GooglePromo>();
        final List<GooglePromo> exchangeList = new ArrayList<GooglePromo>();
        

        for (GooglePromo promo : promoList) {
            if (!promo.isActStatus()) {
                unActList.add(promo);
            } else if (!promo.isExchange()) {
                unExchangeList.add(promo);
            } else {
                exchangeList.add(promo);
            }
        }

        if(!exchangeList.isEmpty()) {
            // Dialog creation and display run on the thread of GlobalVars.globalHandler, not on
            // the background task.
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.a(TAG, "gw_promo_pop", "rs=redeem" + "&pid=" + PurchaseHelper.getSku(exchangeList.get(0).purchase));
                    mDialogHelper.showRedeemDialog(exchangeList.get(0));
                }
            });
        } else if (!unExchangeList.isEmpty()) {
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.a(TAG, "gw_promo_pop", "rs=overTme" + "&pid=" + PurchaseHelper.getSku(unExchangeList.get(0).purchase));
                    mDialogHelper.showOverTimesDialog(unExchangeList.get(0));
                }
            });
        } else if (!unActList.isEmpty()) {
            // The expired purchase is consumed here on the background task before the dialog is
            // posted. It is therefore consumed even if the dialog helper then drops the dialog
            // because one is already open.
            try {
                mChannel.consume(unActList.get(0).purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logs.a(TAG, "gw_promo_pop", "rs=expired" + "&pid=" + PurchaseHelper.getSku(unActList.get(0).purchase));
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.d(TAG, "handleBestPopWindowItem, show expired dialog sku = " + PurchaseHelper.getSku(unActList.get(0).purchase));
                    mDialogHelper.showExpiredDialog(unActList.get(0));
                }
            });
        }
    }
}
