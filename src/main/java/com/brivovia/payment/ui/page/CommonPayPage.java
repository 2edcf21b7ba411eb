/*
 * Base page for payment screens that turns a selected PaymentType into a channel purchase.
 * mABSCallBack claims the static startPay flag under _lock, and createPaymentWallOrder then posts
 * APP_BILLING_ORDER_CREATE_SUCCESS to orderCreateHandler. The handler calls startPayInAppBilling,
 * which reads gps_order_id from the page data's pay_info, looks up the channel by number in
 * ChannelFactory and calls pay with the same handler. Failures go through
 * showOrderCreateFailDialog, which delegates display to the inherited mHandler and reports through
 * ShareVars. Lifecycle callbacks reset startPay, onActivityResult routes request codes back to
 * channels, and setPayInfo fills the product info passed to pay.
 */
package com.brivovia.payment.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivovia.apmsdk.framework.log.Logger;
import com.brivovia.payment.biz.entity.PaymentType;
import com.brivovia.payment.biz.order.utils.ShareVars;
import com.brivovia.payment.channel.ChannelFactory;
import com.brivovia.payment.imp.ABSCallBack;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.ui.BasePage;

import org.json.JSONObject;

/**
 * 针对支付页逻辑的公共支持类
 * 声明了各种支付方式共用的Handler和Listener
 */
abstract public class CommonPayPage extends BasePage {
    public final static String Tag = "CommonPayPage";
    /**
     * Values of Message.what handled by orderCreateHandler; ORDER_CREATE_FAIL below is one more.
     */
    public final static int SHOW_ERROR_BY_MSG 	= 16;
    public final static int EXIT_SDK_ACTIVITY 	= 17;
    public final static int SHOW_SYNC_LOADING 	= 18;
    public final static int GOOGLE_BILLING_FAIL = 15;
    public final static int APP_BILLING_ORDER_CREATE_SUCCESS = 13;
    public final static int PAYMENT_WALL_ORDER_CREATE_SUCCESS = 12;
    	
    /** 订单创建失败 **/
    public final static int ORDER_CREATE_FAIL = 5;
    public  int SMSRetryTime = 0;
    /**
     * Failure code passed to ShareVars.notifyFailValue when the chosen channel is missing from
     * ChannelFactory or reports no billing support.
     */
    public int    LAUNCH_CHANNEL_PAY_FAILED   = 7004020;
    /**
     * Set from gps_order_id in startPayInAppBilling and used as the trade id in every failure
     * report; a failed parse leaves the previous value in place.
     */
    public String gpsTradeId = "";
    /** 当前支付的商品信息 */
    protected Product       info                            = null;
    /**
     * Static, so all page instances share it: 1 means a launch has been claimed. mABSCallBack sets
     * it under _lock, and onStart, onStop and onDestroy set it back to 0.
     */
    protected static int startPay = 0;
    protected static final Object _lock = new Object();
    /**
     * Static and shared across pages; subclasses assign it before calling mABSCallBack, and the
     * handler also uses it to build error text.
     */
    protected static PaymentType selectedType = PaymentType.SMS;
    protected boolean registReceiver = false;

    public static final String TAG_GOOGLE = "Google";
    public static final String TAG_HUAWEI = "Huawei";
    public static final String TAG_ONE_STORE = "oneStore";
    public static final String TAG_ONE_STORE_V16 = "oneStoreV16";
    public static final String TAG_ONE_STORE_V19 = "oneStoreV19";
    public static final String TAG_SAMSUNG = "Samsung";
    /**
     * Static and mutable; set just before a channel's pay call and appended to failure text, so it
     * is empty until the first launch.
     */
    public static String TAG_PAY_CHANNEL ="";


    /**
     * Request codes that onActivityResult hands to channel 4.
     */
    public static final int RESP_CODE_HUAWEI_START_LOGIN = 3001;
    public static final int RESP_CODE_HUAWEI_BUY = 3002;

    /**
     * 处理下单结果，成功后启动渠道内购
     */
    Handler orderCreateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message, including SHOW_SYNC_LOADING,
            // which then shows it again.
            dismissProgressDialogSafety();
            switch (msg.what) {
                case SHOW_ERROR_BY_MSG:
                    // This case and the other cases that read msg.obj need it to be non-null, or
                    // toString throws.
                    showOrderCreateFailDialog(msg.arg1, msg.obj
                            .toString(), "");
                    break;

                case ORDER_CREATE_FAIL:
                    Logs.d("CommonPayPage", "create order fail");
                    // The raw obj string is mapped to user text together with the current
                    // selectedType and product info.
                    showOrderCreateFailDialog(msg.arg1,
                            UIUtil.getMsgByErrorCode(msg.obj
                                    .toString(), selectedType , info), "");
                    break;
                case EXIT_SDK_ACTIVITY:
                    exitSDK(false);
                    break;
                case APP_BILLING_ORDER_CREATE_SUCCESS: {
                    // obj is the PaymentType posted by createPaymentWallOrder, and its toString is
                    // what startPayInAppBilling compares against.
                    String type = msg.obj.toString();
                    Logs.d("CommonPayPage", "App-billing order create success.type=" + type);
                    startPayInAppBilling(type);
                }
                break;
                case PAYMENT_WALL_ORDER_CREATE_SUCCESS: {
                    // This case only logs; no channel is launched.
                    Logs.d("CommonPayPage", "payment wall order create success");
                    Logs.d("CommonPayPage", "startPaymentWall function already delete, It is not use anymore");
                }
                break;

                case SHOW_SYNC_LOADING: {
                    showProgressDialog(false);
                }

                break;
                case GOOGLE_BILLING_FAIL:
                    Logs.d("CommonPayPage", "google billing fail");
                    String errorMsginfo ="";
                    // Extra error detail comes from the "ErrorMsgExtra" key of the message bundle
                    // and is appended only to the ShareVars report.
                    Bundle bundle = msg.getData();
                    if(bundle!=null){
                        errorMsginfo = bundle.getString("ErrorMsgExtra");
                    }
                    showOrderCreateFailDialog(msg.arg1, msg.obj
                            .toString(),errorMsginfo);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds the shown text from code, msg and TAG_PAY_CHANNEL. For example, with msg "Failed",
     * code 6 and an empty TAG_PAY_CHANNEL, the shown text is "Failed{: 6}"; code 0 leaves msg
     * unchanged.
     */
    protected void showOrderCreateFailDialog(int code, String msg , String errorMsgExtra){
        Message message = new Message();
        // Display is delegated to the inherited mHandler with what 1001 and arg1 1000.
        message.what = 1001;
        if(code != 0){
            message.obj = msg + "{"+ TAG_PAY_CHANNEL + ": "+ code + "}";
        }else {
            message.obj = msg;
        }
        message.arg1 = 1000;
        mHandler.sendMessage(message);

        // The report carries the raw msg plus the extra detail, without the channel suffix, keyed
        // by gpsTradeId.
        ShareVars.notifyFailValue(gpsTradeId, code, msg+errorMsgExtra);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resetting the counters on each start lets a fresh visit launch a payment again.
        registReceiver = true;
        SMSRetryTime = 0;
        startPay = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("BasePage", "onActivityResult", "requestCode=" + requestCode);

        // 3001 and 3002 go to channel 4 and 2001 goes to channel 2, the same ChannelFactory keys
        // used in startPayInAppBilling; other request codes are ignored.
        switch (requestCode) {
            case RESP_CODE_HUAWEI_START_LOGIN:
            case RESP_CODE_HUAWEI_BUY:
                ChannelFactory.getInstance().handleActivityResult(4, requestCode, resultCode, data);
                break;
            case 2001:
                ChannelFactory.getInstance().handleActivityResult(2, requestCode, resultCode, data);
                break;
            default:
                break;

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag here and in onDestroy lets the next selection launch again.
        startPay = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startPay = 0;
    }

    /**
     * 启动对应渠道的内购，渠道不可用时弹出提示
     **/
    protected void startPayInAppBilling(String type) {

        String payInfo = null;
        // With no page data, payInfo stays null and the parse step below is skipped.
        Bundle bundle=getData();
        if(bundle==null){
        }else{
            payInfo =  bundle.getString("pay_info");
        }
        String orderId = "";

        if(payInfo == null || payInfo.isEmpty()) {
            Logs.w("CommonPayPage", "startPayInAppBilling: payInfo is empty, skip parsing gps_order_id.");
        } else {
            // A parse failure is only printed, so orderId stays "" and gpsTradeId keeps its
            // earlier value.
            try {
                JSONObject jsons = new JSONObject(payInfo);
                orderId = jsons.optString("gps_order_id");
                gpsTradeId = orderId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d("CommonPayPage", "startPayInAppBilling", "payInfo = "+payInfo );

        // The three ONE_STORE variants share channel 2. A type that matches no branch returns
        // without launching anything.
        if(PaymentType.ONE_STORE.toString().equals(type) || PaymentType.ONE_STORE_V16.toString().equals(type) || PaymentType.ONE_STORE_V19.toString().equals(type) ) {
            Logger.d("oneStore", "startPayInAppBilling", "启动ONE Store服务");
            // Each branch follows the same pattern: if the channel is absent or unsupported, it
            // logs, shows that channel's unavailable dialog, reports LAUNCH_CHANNEL_PAY_FAILED and
            // returns.
            if(ChannelFactory.getInstance().get(2)==null|| !ChannelFactory.getInstance().get(2).isBillingSupport()){
                Logs.a(TAG_ONE_STORE, "onestore_pay", "oid=" + orderId + "&rs=fail&desc=AppBilling Is Unavailable");
                PaymentFailDialog.getInstance().showOneStoreUnavailableDialog((Activity) baseContext,
                        BASE_TAG, screenWidth, true);
                Logger.d("oneStore","startPayInAppBilling","启动ONE Store服务失败,支付方式不支持");
                ShareVars.notifyFailValue(gpsTradeId, LAUNCH_CHANNEL_PAY_FAILED, "启动One Store服务失败， 设备不支持");
                return;
            }
            // isPaying and TAG_PAY_CHANNEL are set before pay, so any failure text produced during
            // the purchase carries this channel's tag.
            GlobalVars.isPaying = true;
            TAG_PAY_CHANNEL = TAG_ONE_STORE;
            Logs.a(TAG_ONE_STORE, "onestore_pay", "oid=" + orderId + "&rs=start");
            ChannelFactory.getInstance().get(2)
                    .pay((Activity) baseContext, info, orderCreateHandler, orderId);
        }else if(PaymentType.GOOGLEWALLET.toString().equals(type) ) {
            Logs.a(TAG_GOOGLE, "gw_pay", "oid=" + orderId + "&rs=start");
            Logger.d("Google", "startPayInAppBilling", "启动google服务");
            if(ChannelFactory.getInstance().get(1)==null||!ChannelFactory.getInstance().get(1).isBillingSupport()){
                Logs.a(TAG_GOOGLE, "gw_pay", "oid=" + orderId + "&rs=fail&desc=AppBilling Is Unavailable");
                PaymentFailDialog.getInstance().showGoogleUnavailableDialog((Activity) baseContext,
                        BASE_TAG, screenWidth);
                Logger.d("Google","startPayInAppBilling","启动google服务失败， 设备不支持");
                ShareVars.notifyFailValue(gpsTradeId, LAUNCH_CHANNEL_PAY_FAILED, "启动Google服务失败， 设备不支持");
                return;
            }
            GlobalVars.isPaying = true;
            TAG_PAY_CHANNEL = TAG_GOOGLE;
            ChannelFactory.getInstance().get(1)
                    .pay((Activity) baseContext, info, orderCreateHandler, orderId);
        }else if(PaymentType.HUAWEI.toString().equals(type)){
            Logs.a(TAG_HUAWEI, "huawei_pay", "oid=" + orderId + "&rs=start");
            Logger.d("Huawei", "startPayInAppBilling", "启动Huawei服务");
            if(ChannelFactory.getInstance().get(4)==null||!ChannelFactory.getInstance().get(4).isBillingSupport()){
                Logs.a(TAG_HUAWEI, "huawei_pay", "oid=" + orderId + "&rs=fail&desc=AppBilling Is Unavailable");
                PaymentFailDialog.getInstance().showHuaweiUnavailableDialog((Activity) baseContext,
                        BASE_TAG, screenWidth , true);
                Logger.d("Huawei","startPayInAppBilling","启动Huawei服务失败， 设备不支持");
                ShareVars.notifyFailValue(gpsTradeId, LAUNCH_CHANNEL_PAY_FAILED, "启动Huawei服务失败， 设备不支持");
                return;
            }
            GlobalVars.isPaying = true;
            TAG_PAY_CHANNEL = TAG_HUAWEI;
            ChannelFactory.getInstance().get(4)
                    .pay((Activity) baseContext, info, orderCreateHandler, orderId);
        }else if(PaymentType.SAMSUNG.toString().equals(type)){
            Logs.a(TAG_SAMSUNG, "samsung_pay", "oid=" + orderId + "&rs=start");
            Logger.d("Samsung", "startPayInAppBilling", "启动Samsung服务");
            if(ChannelFactory.getInstance().get(3)==null||!ChannelFactory.getInstance().get(3).isBillingSupport()){
                Logs.a(TAG_SAMSUNG, "samsung_pay", "oid=" + orderId + "&rs=fail&desc=AppBilling Is Unavailable");
                PaymentFailDialog.getInstance().showSamsungUnavailableDialog((Activity) baseContext,
                        BASE_TAG, screenWidth , true);
                Logger.d("Samsung","startPayInAppBilling","启动Samsung服务失败， 设备不支持");
                ShareVars.notifyFailValue(gpsTradeId, LAUNCH_CHANNEL_PAY_FAILED, "启动Samsung服务失败， 设备不支持");
                return;
            }
            GlobalVars.isPaying = true;
            TAG_PAY_CHANNEL = TAG_SAMSUNG;
            ChannelFactory.getInstance().get(3)
                    .pay((Activity) baseContext, info, orderCreateHandler, orderId);
        }
    }

    /**
     * 跳过预下单，直接通知Handler启动对应渠道的内购
     * @param type 当前选择的支付方式
     */
    protected void createPaymentWallOrder(PaymentType type) {

        Logs.a("CommonPayPage", "place_order", "rs=start&pt="+type.getName());
        System.currentTimeMillis();
        // Posting the message instead of calling directly makes startPayInAppBilling run later on
        // the handler's looper thread. The PaymentType itself travels as obj.
        Message message = orderCreateHandler.obtainMessage(APP_BILLING_ORDER_CREATE_SUCCESS);
        message.obj = type;
        message.sendToTarget();
        Logger.d("CommonPayPage","create"+type.getName()+"Order" , "创建订单成功，" +
                "实际是跳过支付预下单，因为预下单在lua已实现了");
    }

    /**
     * Parses the order JSON into a new Product, keeping the whole string as ext info. For example,
     * {"prd_id":"p1","order_amt":"0.99"} gives id "p1", price "0.99", currency "" and type 0,
     * because the opt getters fall back to defaults. If parsing throws, info keeps its previous
     * value.
     */
    protected void setPayInfo(String payInfo){
        try {
            JSONObject jsons = new JSONObject(payInfo);
            info = new Product();
            info.setId(jsons.optString("prd_id"));
            info.setCurrencyId(jsons.optString("currency"));
            info.setPrice(jsons.optString("order_amt"));
            info.setType(jsons.optInt("prd_type"));
            info.setExtInfo(payInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void initData(Context context) {

    }

    @Override
    protected void initListener(Context context) {

    }


    public static PaymentType getSelectedType() {
        return selectedType;
    }

    /**
     * Ignores its arguments and acts on the static selectedType. The listed types go straight to
     * createPaymentWallOrder; GOOGLEWALLET first checks channel 1's billing support; any other
     * type does nothing.
     */
    protected ABSCallBack mABSCallBack = new ABSCallBack() {
        @Override
        public void call(Object... values) {
            Logs.a(Tag,"select_type", "pt="+selectedType.getName());
            switch (selectedType) {
                case SMS:
                case CREDIT_CARD:
                case DEBIT_CARD:
                case PAYTM_WALLET:
                case CASH_U:
                case NET_BANK:
                case ONE_CARD:
                case UNIPIN_EXPRESS:
                case CARRIER_BILLING:
                case TELKOMSEL_VOUCHER:
                case XL_VOUCHER:
                case MOL:
                case ATM:
                case CODA_SEVEN:
                case NINEGAMETEST:
                case UPI:
                case MY_CARD:
                case ONE_STORE:
                case ONE_STORE_V16:
                case ONE_STORE_V19:
                case HUAWEI:
                case SAMSUNG: {
                    // The check and the set happen under one lock, so only the first call launches
                    // until startPay is reset to 0.
                    synchronized (_lock) {
                        if(startPay == 1) return;
                        startPay = 1;
                    }
                    Logs.a(Tag, "select_type", "pt="+selectedType.getName());
                    createPaymentWallOrder(selectedType);
                    break;
                }

                case GOOGLEWALLET: {
                    synchronized (_lock) {
                        if(startPay == 1) return;
                        startPay = 1;
                    }
                    Logs.a(Tag, "select_type", "pt=" + selectedType.getName());
                    if (ChannelFactory.getInstance().get(1).isBillingSupport())
                        createPaymentWallOrder(selectedType);

                    else {
                        Logs.e(Tag, "GooglePlayAPI is null or billing service already started called duplicate", 6000);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Empty hook that subclasses override to react when the retry dialog is cancelled.
     */
    protected void onRetryDialogCancelled() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
