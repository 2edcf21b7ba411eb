/*
 * Connects the payment SDK to Google Play Billing. init builds one BillingClient whose purchase
 * listener is this object, connects it, and once it is ready checks subscription support, replays
 * owned purchases and adds a hook that runs a promo-only replay each time the app's activity
 * resumes. pay stores the trade id and UI handler, reconnects if needed, looks up the product,
 * picks an offer token and launches the purchase screen. Results arrive in onPurchasesUpdated:
 * successful purchases go through syncOrder2Server to the server on a worker thread and are then
 * consumed, and errors become handler messages. pay needs mBillingClient to exist already, created
 * by init or fetchBillingCountryCode.
 */
package com.brivovia.payment.channel.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.api.InAppOrderSync;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.google.handler.GooglePromoPurchaseHandler;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.channel.BillingConfigCallback;
import com.brivovia.payment.channel.IChannel;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.loaders.ResourceLoader;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.utils.TaskExecutor;
import com.brivovia.payment.sdk.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the IChannel and as the PurchasesUpdatedListener of the client it builds, so every
 * billing flow result comes back to onPurchasesUpdated. One instance holds a single trade id and
 * handler, so only the most recent pay call is tracked.
 */
public class GoogleChannel implements IChannel, PurchasesUpdatedListener {
    public static final String TAG = "GoogleChannel";
    /**
     * 1: init sdk; 2: before create order; 3: pay success
     */
    public final static int SCENE_INIT = 1;
    /**
     * SCENE values are passed to syncOrder2Server and sent to the server as the "scene" string.
     * Only SCENE_AFTER_PAY makes that method message the handler and install a result listener.
     */
    public final static int SCENE_BEFORE_ORDER = 2;
    public final static int SCENE_AFTER_PAY = 3;

    public static final String TAG_GOOGLE = "googlePay";
    /**
     * Billing response codes
     */
    public static final int BILLING_RESPONSE_RESULT_OK = BillingClient.BillingResponseCode.OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = BillingClient.BillingResponseCode.USER_CANCELED;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = BillingClient.BillingResponseCode.DEVELOPER_ERROR;
    public static final int BILLING_RESPONSE_RESULT_ERROR = BillingClient.BillingResponseCode.ERROR;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    public static final int BILLING_RESPONSE_RESULT_NETWORK_ERROR = 9;
    public static final String ITEM_TYPE_INAPP = BillingClient.ProductType.INAPP;
    public static final String ITEM_TYPE_SUBS = BillingClient.ProductType.SUBS;

    /**
     * Package whose presence isHaveGooglePlay checks, which in turn gates init, isSupport and
     * isBillingSupport.
     */
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    /**
     * Set by pay and used in the log lines, the failure notice on cancel and the profile id field
     * of the billing flow. It stays empty until the first pay call.
     */
    private String mCurrentTradeId = "";

    /** Client Create and init **/
    private GooglePromoPurchaseHandler mGooglePromoHandler = null;
    /**
     * Created by whichever of init or fetchBillingCountryCode runs first. Both use the same
     * builder settings, so a client made by either one serves the other.
     */
    private BillingClient mBillingClient = null;
    /**
     * Handler from the latest pay call, used for the result messages. promptErrorDialog checks it
     * for null, but the sync and exit paths do not.
     */
    private Handler mOrderCreateHandler = null;
    /**
     * Non-null exactly while the lifecycle hook is registered. It keeps registerLifeCallback from
     * adding a second hook.
     */
    private Application.ActivityLifecycleCallbacks mLifeCallback = null;

    public GoogleChannel() {
        Logs.d(TAG, "GoogleChannel init.");
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int init(final Context ctx, Bundle args) {
        Logs.a(TAG_GOOGLE, "gw_init", "&rs=start");
        // Existing handler and client are reused, so a repeated init does not create a second
        // client with a second listener.
        if (mGooglePromoHandler == null) {
            Logs.d(TAG, "init: mGooglePromoHandler is null, creating new instance");
            mGooglePromoHandler = new GooglePromoPurchaseHandler(this);
        }
        if (mBillingClient == null) {
            Logs.d(TAG, "init: mBillingClient is null, creating new instance");
            // The application context keeps the client from holding an activity. With pending
            // purchases enabled for one-time products, purchases can exist in a pending state, and
            // queryInventoryByType skips them.
            mBillingClient = BillingClient.newBuilder(ctx.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        } else {
            Logs.d(TAG, "init: mBillingClient already exists, isReady = " + mBillingClient.isReady());
        }
        Logs.w(TAG, "init called, mBillingClient = " + mBillingClient.toString());
        
        if (isHaveGooglePlay()) {
            Logs.d(TAG, "Starting in-app billing setup.");
            // An already connected client runs the readiness work at once instead of reconnecting.
            // registerLifeCallback ignores repeat calls, so running init again replays the
            // inventory but does not stack lifecycle hooks.
            if (mBillingClient.isReady()) {
                Logs.d(TAG, "Google in-app billing is ready.");
                Logs.a(TAG_GOOGLE, "gw_init", "&rs=succ&desc=Google In-APP Billing Service is ready!");
                onBillingReady();
                return 0;
            }
            mBillingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only OK runs onBillingReady. Any other code just logs and leaves the client
                    // unready; pay later starts its own connection attempt when it finds the
                    // client unready.
                    boolean isOK = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                    if (isOK) {
                        Logs.w(TAG, "Google In-APP Billing Setup Finished");
                        Logs.a(TAG_GOOGLE, "gw_init", "&rs=succ&desc=Google In-APP Billing Service Connected!");
                        onBillingReady();
                    } else {
                        Logs.w(TAG, "Google In-APP Billing Setup Finished! code = " + billingResult.getResponseCode());
                        Logs.a(TAG_GOOGLE, "gw_init", "&rs=fail&desc=Google In-APP Billing Service Disconnected!");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logs.w(TAG, "Google In-APP Billing Service Disconnected!");
                    Logs.a(TAG_GOOGLE, "gw_init", "&rs=fail&desc=Google In-APP Billing Service Disconnected!");
                    // Removing the resume hook stops inventory queries against a dropped
                    // connection. A later successful setup adds it again through onBillingReady.
                    unregisterLifeCallback();
                }
            });
            return 0;
        } else {
            Logs.a(TAG_GOOGLE, "gw_init", "&rs=fail&desc=GooglePlay is uninstalled!");
            return -1;
        }
    }

    @Override
    public void fetchBillingCountryCode(Context context, final BillingConfigCallback callback) {
        Logs.w(TAG, "fetchGoogleBillingCountryCode ---called");
        if(mBillingClient == null) {
            Logs.w(TAG, "mBillingClient is null, to create it");
            mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        if(!mBillingClient.isReady()) {
            Logs.w(TAG, "mBillingClient is not ready, call startConnection function");
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    Logs.w(TAG, "mBillingClient is not ready, callback is onBillingSetupFinished, code = " + code);
                    if (code == BillingClient.BillingResponseCode.OK) {
                        getBillingCountryCode(callback);
                    } else {
                       callback.onError(code, "Billing setup failed: " + billingResult.getDebugMessage());
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Logs.w(TAG, "mBillingClient is not ready, callback is onBillingServiceDisconnected");
                    callback.onError(-1, "onBillingServiceDisconnected");
                }            
                });
        } else {
            Logs.w(TAG, "mBillingClient is ready, call getBillingCountryCode function");
            getBillingCountryCode(callback);
        }
    }
    
    /**
     * Needs a connected client. Success requires both an OK code and a non-null config; for
     * example, OK with a null config reaches onError with code 0 and the fixed message.
     */
    private void getBillingCountryCode(final BillingConfigCallback callback) {
        Logs.w(TAG, "getBillingCountryCode ---called");
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        mBillingClient.getBillingConfigAsync(params, 
            new BillingConfigResponseListener() {
                @Override
                public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                    int code = billingResult.getResponseCode();
                    if (code == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                        String countryCode = billingConfig.getCountryCode();
                        Logs.w(TAG, "getBillingConfigAsync success, countryCode = " + countryCode);
                        // 返回国家代码（例如 "US"）
                        callback.onSuccess(countryCode);
                    }
                    else {
                        Logs.w(TAG, "getBillingConfigAsync Failed");
                        callback.onError(code, "getBillingConfigAsync Failed");
                    }
                }
        });
    }

    
    /**
     * Asks the client for the purchases of one product type it still owns and routes each one.
     * Purchases that are not in the PURCHASED state are skipped, so pending ones wait for a later
     * query. A purchase with an empty order id goes to the promo handler. Any other purchase is
     * synced with scene 1, unless isOnlyPromo is set. For example, a resume-triggered query passes
     * true and skips a purchase that has an order id, while the query run at init syncs it. A
     * non-OK result is dropped without a log.
     */
    private void queryInventoryByType(final String type, final boolean isOnlyPromo) {
        Logs.d(TAG, "queryInventoryByType -> " + type);
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(type)
                        .build(),
                new PurchasesResponseListener() { 
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Logs.d(TAG, type + " queryPurchases size:" + purchasesList.size());
                            for (Purchase purchase : purchasesList) {
                                Logs.d(TAG, type + " queryPurchases -> " + purchase.getOriginalJson());
                                if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {
                                    Logs.d(TAG, type + " queryPurchases -> 跳过商品 state:" + purchase.getPurchaseState());
                                    continue;
                                }
                                // orderId为空走补单流程
                                if (TextUtils.isEmpty(purchase.getOrderId())) {
                                    Logs.d(TAG, type + " queryPurchases -> orderId为空, 走促销/预约补单流程");
                                    // The promo handler takes a list, so each purchase is wrapped
                                    // in its own one-element list.
                                    List<Purchase> purchases = new ArrayList<Purchase>();
                                    purchases.add(purchase);
                                    mGooglePromoHandler.addOrders(purchases);
                                } else {
                                    Logs.d(TAG, type + " queryPurchases -> orderId不为空, 走正常补单流程, orderId=" + purchase.getOrderId());
                                    if(!isOnlyPromo) {
                                        // Scene 1 equals SCENE_INIT, so this sync sends no handler
                                        // messages and clears the InAppOrderSync listener.
                                        syncOrder2Server(purchase, 1);
                                    } else {
                                        Logs.d(TAG, type + " queryPurchases -> isOnlyPromo=true, 跳过syncOrder2Server");
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Runs two independent async queries, so the callbacks for in-app products and subscriptions
     * can arrive in either order.
     */
    private void queryInventoryByAllType(boolean isOnlyPromo) {
        queryInventoryByType(ITEM_TYPE_INAPP, isOnlyPromo);
        queryInventoryByType(ITEM_TYPE_SUBS, isOnlyPromo);
    }

    @Override
    public void destory() {
        // Closes the connection but keeps the client reference. Errors while closing are only
        // printed and logged with code 6008.
        try {
            mBillingClient.endConnection();
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(TAG, "Close Google In-App Billing Service occur error", 6008);
        }
    }

    @Override
    public boolean isBillingSupport() {
        return isHaveGooglePlay();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logs.a(TAG_GOOGLE, "gw_activity_result", "rs=handleActivityResult&req=" + requestCode + "&res=" + resultCode);
        return true;
    }

    @Override
    public boolean isSupport() {
        return isHaveGooglePlay();
    }

    @Override
    public String getChannelName() {
        return TAG;
    }

    /**
     * Sends message code 17 to the given handler; the boolean argument is not read.
     */
    private void exitSDK(Handler handler, boolean result) {
        Message exitmsg = new Message();
        exitmsg.what = 17;
        handler.sendMessage(exitmsg);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Logs.a(TAG_GOOGLE, "gw_pay", "rs=pay_callback&msg=" + billingResult.getResponseCode());
        Logs.d(TAG, Thread.currentThread().getName() + " google支付回调结果. result: " + billingResult.getResponseCode());
        GlobalVars.isPaying = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            for(Purchase purchase : purchases) {
                Logs.d(TAG, "-> " + purchase.getOriginalJson());
                Logs.a(TAG, "gw_pay", "oid="+mCurrentTradeId+"&rs=pay_succ&desc="+purchase.getOrderId());
                syncOrder2Server(purchase, SCENE_AFTER_PAY);
            }
            return;
        }

        String billingLog = "";
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                billingLog = "BillingResponseCode.FEATURE_NOT_SUPPORTED : " + billingResult.getDebugMessage();
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                billingLog = "BillingResponseCode.SERVICE_DISCONNECTED : " + billingResult.getDebugMessage();
                break;
            // Cancel is the only code that skips the error message. It records the failure against
            // the current trade in ShareVars, sends the exit message 17 and returns.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                billingLog = "BillingResponseCode.USER_CANCELED : " + billingResult.getDebugMessage();
                Logs.d(TAG, billingLog);
                ShareVars.notifyFailValue(mCurrentTradeId, responseCode, billingLog);
                exitSDK(mOrderCreateHandler, false);
                Logs.a(TAG, "gw_pay", "oid="+mCurrentTradeId+"&rs=pay_cancel&desc=User Cancel[code:USER_CANCELED,msg:" + billingResult.getDebugMessage() + "]");
                Logs.w(TAG, "User Quit GoogleWallet");
                return;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                billingLog = "BillingResponseCode.SERVICE_UNAVAILABLE : " + billingResult.getDebugMessage();
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                billingLog = "BillingResponseCode.BILLING_UNAVAILABLE : " + billingResult.getDebugMessage();
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:

                billingLog = "BillingResponseCode.ITEM_UNAVAILABLE : " + billingResult.getDebugMessage();
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                billingLog = "BillingResponseCode.DEVELOPER_ERROR : " + billingResult.getDebugMessage();
                break;
            case BillingClient.BillingResponseCode.ERROR:
                billingLog = "BillingResponseCode.ERROR : " + billingResult.getDebugMessage();
                break;
            // Already owned and not owned both rerun the full, non-promo-only inventory replay so
            // the held purchase gets synced and consumed, and then still fall through to report
            // the error.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                billingLog = "BillingResponseCode.ITEM_ALREADY_OWNED : " + billingResult.getDebugMessage();
                queryInventoryByAllType(false);
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                billingLog = "BillingResponseCode.ITEM_NOT_OWNED : " + billingResult.getDebugMessage();
                queryInventoryByAllType(false);
                break;
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                billingLog = "BillingResponseCode.NETWORK_ERROR : " + billingResult.getDebugMessage();
                break;
            default:
                break;
        }
        // Every non-OK outcome except cancel ends here. Codes without a case, such as the OK case
        // above, log an empty string.
        Logs.d(TAG, billingLog);
        promptErrorDialog(responseCode, billingLog);
    }

    /**
     * Logs the failure and sends the localized error message to the order handler.
     *
     * @param respCode
     * @param errorMsg
     */
    private void promptErrorDialog(int respCode, String errorMsg) {
        String msg = "";
        Logs.a(TAG, "gw_pay", "oid="+(TextUtils.isEmpty(mCurrentTradeId)?"":mCurrentTradeId)+"&rs=pay_fail&desc=Pay Fail[code:"+respCode+",msg:"+errorMsg+"]");
        if (mOrderCreateHandler != null) {
            msg = buildGoogleErrorMsg(respCode);
            Message message = new Message();
            message.what = 15;
            message.obj = msg;
            message.arg1 = respCode;
            mOrderCreateHandler.sendMessage(message);
        }
    }

    @Override
    public void pay(final Activity activity, final Product info, final Handler orderCreateHandler, String tradeId) {
        String type = (info.getType() == 1) ? "inapp" : "subs";
        this.mCurrentTradeId = tradeId;
        mOrderCreateHandler = orderCreateHandler;

        Logs.w(TAG, "start launchBillingFlow: " + mCurrentTradeId);
        Logs.w(TAG, "pay called, mBillingClient = " + mBillingClient.toString());
        // When the client is not connected, this starts a connection and, on OK, calls pay again
        // with the same arguments so the flow restarts from the top. A failed setup or a
        // disconnect reports through promptErrorDialog, with code -1 for a disconnect.
        if (!mBillingClient.isReady()) {
            Logs.w(TAG, "Google还没准备好，开始建立连接");
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logs.w(TAG, "Google建立连接成功，继续支付流程");
                        pay(activity, info, orderCreateHandler, mCurrentTradeId);
                    } else {
                        Logs.w(TAG, "Google建立连接失败");
                        promptErrorDialog(billingResult.getResponseCode(), String.valueOf(billingResult.getResponseCode()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    promptErrorDialog(-1, "BillingServiceDisconnected");
                }
            });
            return;
        }

        // Only the single requested product is queried, with a product type that matches the
        // derived type string.
        QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(info.getId());

        if (ITEM_TYPE_INAPP.equals(type)) {
            builder.setProductType(BillingClient.ProductType.INAPP);
        } else {
            builder.setProductType(BillingClient.ProductType.SUBS);
        }
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        list.add(builder.build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                        List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && productDetailsList != null && productDetailsList.size() > 0) {
                            // Launches a flow for each returned entry whose id matches the
                            // request; other entries are ignored.
                            for (ProductDetails productDetails : productDetailsList) {
                                if (productDetails.getProductId().equals(info.getId())) {
                                    // Pick the offer token of the cheapest pricing phase among the subscription offers
                                    String offerToken = "";
                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                    if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {

                                        // Scans every pricing phase of every offer and keeps the
                                        // token of the offer that holds the lowest single phase
                                        // price. For example, offer A with phases 0 and 9990000
                                        // micros and offer B with a single phase of 4990000 micros
                                        // give a minimum of 0, so A's token is used. On a tie the
                                        // earlier offer is kept. In-app products have no
                                        // subscription offers, so the token stays empty and none
                                        // is set.
                                        long minPrice = Long.MAX_VALUE;
                                        for (int i = 0; i < subscriptionOfferDetails.size(); i++) {

                                            ProductDetails.SubscriptionOfferDetails subscriptionOfferDetailsBean = subscriptionOfferDetails.get(i);
                                            List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetailsBean.getPricingPhases().getPricingPhaseList();
                                            for (int jj = 0; jj < pricingPhaseList.size(); jj++) {
                                                long priceAmountMicros = pricingPhaseList.get(jj).getPriceAmountMicros();
                                                if(priceAmountMicros < minPrice) {
                                                    minPrice = priceAmountMicros;
                                                    offerToken = subscriptionOfferDetailsBean.getOfferToken();
                                                }
                                            }
                                        }

                                    }
                                    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
                                    if (!TextUtils.isEmpty(offerToken)) {
                                        productDetailsParamsBuilder.setOfferToken(offerToken);
                                    }
                                    BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                                    productDetailsParamsList.add(productDetailsParams);
                                    // The trade id goes in the profile id field and the user id in
                                    // the account id field, so the purchase carries them back to
                                    // the server. The return value of launchBillingFlow is not
                                    // checked; the outcome arrives in onPurchasesUpdated.
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setObfuscatedProfileId(mCurrentTradeId)
                                            .setObfuscatedAccountId(GlobalVars.USER_ID)
                                            .setIsOfferPersonalized(true)
                                            .build();
                                    mBillingClient.launchBillingFlow(activity, flowParams);
                                }
                            }
                        } else {
                            // A non-OK code and an empty product list are both reported here. For
                            // example, OK with an empty list gives promptErrorDialog(0, "code=0,
                            // productDetailsList is empty array"), and the user sees the
                            // common_trade_error text.
                            int responseCode = billingResult.getResponseCode();
                            Logs.w(TAG, "Unable to buy item, Error response: " + billingResult.getResponseCode());
                            String debugMessage = "code=" + String.valueOf(responseCode);
                            if (productDetailsList == null) {
                                debugMessage += ", productDetailsList is null";
                            } else if (productDetailsList.size() == 0) {
                                debugMessage += ", productDetailsList is empty array";
                            }
                            promptErrorDialog(responseCode, debugMessage);
                        }
                    }
                });
    }

    /**
     * Packs the purchase's raw JSON, its signature, the scene and the payment type name into the
     * payload for InAppOrderSync. After a purchase the handler gets message code 18 first; a
     * successful sync then sends the exit message 17, and a failed sync sends code 16 with the
     * server's message and code. Every other scene clears the listener instead.
     */
    public void syncOrder2Server(final Purchase copyPurchase, int scene) {
        try {
            JSONObject payInfo = new JSONObject();
            payInfo.put("inapp_purchase_data", copyPurchase.getOriginalJson());
            payInfo.put("inapp_data_signature", copyPurchase.getSignature());
            payInfo.put("scene", String.valueOf(scene));
            payInfo.put("pay_type", PaymentType.GOOGLEWALLET.getName());
            if (scene == SCENE_AFTER_PAY) {
                // This branch dereferences mOrderCreateHandler, so SCENE_AFTER_PAY is only passed
                // from onPurchasesUpdated, which follows a pay call.
                Message messageSync = mOrderCreateHandler.obtainMessage();
                messageSync.what = 18;
                mOrderCreateHandler.sendMessage(messageSync);

                InAppOrderSync.setListener(new InAppOrderSync.SyncResultListener() {
                    @Override
                    public void onSuc(String oid, String googleExtendJson) {
                        exitSDK(mOrderCreateHandler, false);
                    }

                    @Override
                    public void onFail(String oid, String msg, int serverCode) {
                        Logs.a(TAG, "gw_pay", "oid="+mCurrentTradeId+"&errorMsg="+msg+"&rs=fail&desc="+oid);
                        Message m1 = mOrderCreateHandler.obtainMessage();
                        m1.what = 16;
                        m1.obj = msg;
                        m1.arg1 = serverCode;
                        mOrderCreateHandler.sendMessage(m1);
                    }
                });
            } else {
                InAppOrderSync.setListener(null);
            }
            // The server sync runs on TaskExecutor rather than on the calling thread. The purchase
            // is consumed only if SyncResult returns true, so a purchase the server rejects stays
            // owned and comes back in the next inventory query.
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    if (InAppOrderSync.SyncResult(copyPurchase.getOrderId(), payInfo, PaymentType.GOOGLEWALLET)) {
                        try {
                            Logger.d(TAG_GOOGLE, "syncServer", "consume begin order = " + copyPurchase.getOrderId());
                            Logs.a(TAG, "gw_consume", "oid="+copyPurchase.getOrderId()+"&rs=start");
                            consume(copyPurchase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the purchase token to start a consume and, if the purchase is not yet acknowledged, an
     * acknowledge. Both calls are async and are started back to back without waiting for each
     * other. A failed consume is retried once on the main looper, and the retry's result is only
     * logged. Exceptions are logged with the purchase and are not rethrown.
     */
    public void consume(final Purchase purchase) {
        try {
            final String token = purchase.getPurchaseToken();
            final String sku;
            List<String> products = purchase.getProducts();
            if(products != null && products.size() > 0) {
                // Only the first product id is kept, and it is used only in the log lines.
                sku = products.get(0);
                Logs.w(TAG, "consume purchase's products: " + products);
            } else {
                sku = "";
            }
            // An empty token is only logged; the consume call still goes ahead with it.
            if (token == null || token.equals("")) {
                Logs.w(TAG, "Can't consume " + sku + ". No token.");
            }
            Logs.d(TAG, "Consuming sku: " + sku + ", token: " + token);

            final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
            mBillingClient.consumeAsync(consumeParams,
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            Logs.d(TAG, "Consuming result : " + billingResult.getResponseCode() + ", token: " + s);
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Logs.a(TAG, "gw_consume", "oid="+mCurrentTradeId+"&rs=succ&desc="+token);
                            } else {
                                // The single retry is posted to the main thread's looper rather
                                // than run inside the response callback.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult1, String s) {
                                                Logs.d(TAG, "Consuming 2 result : " + billingResult1.getResponseCode() + ", token: " + s);
                                                Logs.a(TAG, "gw_consume", "oid="+mCurrentTradeId+"&rs=succ&oper=again&code="+billingResult1.getResponseCode()+"&desc="+token);
                                            }
                                        });
                                    }
                                });

                                Logs.a(TAG, "gw_consume", "oid="+mCurrentTradeId+"&rs=fail&code="+billingResult.getResponseCode()+"&desc="+token);
                            }
                        }
                    });
            // The acknowledge result is only logged and does not affect the consume above.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                Logs.d(TAG, "Consuming Acknowledge result : " + billingResult.getResponseCode() + ", token: " + token);
                            }
                        });
            }
        } catch (Exception e) {
            Logs.w(TAG, "Exception while consuming. PurchaseInfo: " + purchase);
            e.printStackTrace();
        }
    }

    /**
     * Looks up the Play Store package through the package manager of GlobalVars.context. A missing
     * package throws NameNotFoundException, which leaves the info null and gives false.
     */
    private boolean isHaveGooglePlay() {
        PackageInfo googlePlayPackageInfo = null;
        PackageManager packageManager = GlobalVars.context.getPackageManager();
        try {
            googlePlayPackageInfo = packageManager.getPackageInfo(GOOGLE_PLAY_PACKAGE_NAME, 8192);
        } catch (PackageManager.NameNotFoundException e) {
            Logs.d("GoogleInAppBilling", "isHaveGooglePlay = false");
        }
        return googlePlayPackageInfo != null;
    }

    /**
     * These three steps run every time the client becomes ready. Of the three, only
     * registerLifeCallback ignores repeat calls.
     */
    private void onBillingReady() {
        Logs.d(TAG, "onBillingReady called, queryFeature + queryInventoryByAllType + registerLifeCallback");
        queryFeature();
        queryInventoryByAllType(false);
        registerLifeCallback();
    }

    /**
     * The subscription feature check only logs its result; it does not block subscription
     * purchases.
     */
    private void queryFeature() {
        BillingResult result = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logs.d(TAG, "Subscriptions AVAILABLE.");
        } else {
            Logs.w(TAG, "Subscriptions NOT AVAILABLE. Response: " + result.getDebugMessage());
        }
    }

    /**
     * Maps codes 2 to 7 to their own resource strings. Every other code falls back to
     * common_trade_error, including -1 from a disconnect, 0 from an OK result with no purchases, 8
     * and 12.
     */
    private String buildGoogleErrorMsg(int responseCode) {

        String msg = "";
        switch (responseCode) {
            case 2://billingResponseCode.SERVICE_UNAVAILABLE
                msg = ResourceLoader.getString("googleError_2");
                break;
            case 3://billingResponseCode.BILLING_UNAVAILABLE
                msg = ResourceLoader.getString("googleError_3");
                break;
            case 4://billingResponseCode.ITEM_UNAVAILABLE
                msg = ResourceLoader.getString("googleError_4");
                break;
            case 5://billingResponseCode.DEVELOPER_ERROR
                msg = ResourceLoader.getString("googleError_5");
                break;
            case 6://billingResponseCode.ERROR
                msg = ResourceLoader.getString("googleError_6");
                break;
            case 7://billingResponseCode.ITEM_ALREADY_OWNED
                msg = ResourceLoader.getString("googleError_7");
                break;
            default:
                msg = ResourceLoader.getString("common_trade_error");
                break;

        }
        return msg;
    }

    /**
     * Registers on the Application so that every activity's resume is seen. Only the activity that
     * is the same object as GlobalVars.context triggers a query, and that query is promo-only, so
     * purchases that have an order id are left for the init-time or owned-item replays.
     */
    private void registerLifeCallback() {
        if (mLifeCallback != null) {
            return;
        }
        Application application = (Application) GlobalVars.context.getApplicationContext();
        mLifeCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == GlobalVars.context) {
                    Log.i(TAG, "activity onresume");
                    queryInventoryByAllType(true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(mLifeCallback);
    }

    /**
     * Clearing the field after unregistering lets registerLifeCallback add the hook again after
     * the next successful connection.
     */
    private void unregisterLifeCallback() {
        if (mLifeCallback != null) {
            Application application = (Application) GlobalVars.context.getApplicationContext();
            application.unregisterActivityLifecycleCallbacks(mLifeCallback);
            mLifeCallback = null;
        }
    }


}
