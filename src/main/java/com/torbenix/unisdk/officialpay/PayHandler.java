/*
 * Drives a third-party payment SDK (SDKCore) from one shared instance through a four-state machine
 * held in mCurrentState. initPaySDK stores the activity and enters INITING, which calls
 * SDKCore.initSDK. Its success callback moves to INITED, while failure or a thrown exception falls
 * back to IDLE. pay wraps the caller's JSON under "data" and requests PAYING, which enter only
 * grants from INITED. doPay checks the order ids, starts SDKCore.pay and drops back to INITED as
 * soon as that call returns, while results reach the Callback later.
 */
package com.torbenix.unisdk.officialpay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.LogUtil;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKCore;
import com.brivovia.payment.sdk.SDKError;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHandler {

    private static final String TAG = "officialPay#PayHandler";
    private static final String KEY_DATA = "data";

    /**
     * Server ORDER_STATUS values 0, 1 and 99 are translated by parseToCPBundle into the status
     * given to the game: 1 success, 2 failed, 3 rejected.
     */
    private static final int ORDER_STATUS_TO_CP_SUCCESS = 1;
    private static final int ORDER_STATUS_TO_CP_REJECT = 3;
    private static final int ORDER_STATUS_TO_CP_FAILED = 2;
    private static final int ORDER_STATUS_SERVER_SUCCESS = 0;
    private static final int ORDER_STATUS_SERVER_FAILED = 1;
    private static final int ORDER_STATUS_SERVER_REJECT = 99;

    /**
     * Held weakly so the singleton does not keep the activity alive. getCPActivity returns null
     * once the activity has been collected, and that null is what reaches SDKCore.
     */
    private WeakReference<Activity> mActivityRef;

    private Context mAppContext;

    /**
     * Changed only inside enter. Every public entry point (initPaySDK, pay, exit) routes through
     * enter.
     */
    private State mCurrentState = State.IDLE;

    private PayHandler() {

    }

    /**
     * Holder-class idiom: class initialization creates exactly one instance, on the first call.
     */
    public static PayHandler instance() {
        return InstanceHolder.INSTANCE;
    }

    public interface Callback {
        void onFailed(int errCode, String errMsg);

        void onSuccess(JSONObject data);
    }

    private static class InstanceHolder {
        private static final PayHandler INSTANCE = new PayHandler();
    }

    private enum State {
        IDLE,
        INITING,
        INITED,
        PAYING,

    }

    /**
     * Transition table: a requested state is acted on only when it is allowed from mCurrentState,
     * and other pairs are ignored silently. mCurrentState is assigned before doInit or doPay runs,
     * so any enter calls they make see the new state.
     */
    private void enter(State state, Bundle data, Callback callback) {
        switch (mCurrentState) {
            case IDLE:
                if (state == State.INITING) {
                    mCurrentState = State.INITING;
                    doInit(data, callback);
                } else if (state == State.PAYING) {
                    LogUtil.i(TAG, "pay not init!");
                    if (callback != null) {
                        callback.onFailed(Constants.ErrCode.ERR_PAY_NOT_INITTED, "pay not init!");
                    }
                }
                break;
            // While initializing, INITED and IDLE arrive from the init callbacks. A pay request is
            // refused with ERR_PAY_INITTING, not queued.
            case INITING:
                if (state == State.IDLE) {
                    mCurrentState = State.IDLE;
                    exit();
                } else if (state == State.INITED) {
                    mCurrentState = State.INITED;
                } else if (state == State.PAYING) {
                    LogUtil.i(TAG, "pay initting...");
                    if (callback != null) {
                        callback.onFailed(Constants.ErrCode.ERR_PAY_INITTING, "pay initting...");
                    }
                }
                break;
            case INITED:
                if (state == State.PAYING) {
                    mCurrentState = State.PAYING;
                    doPay(data, callback);
                } else if (state == State.IDLE) {
                    mCurrentState = State.IDLE;
                    exit();
                } else if (state == State.INITING) {
                    mCurrentState = State.INITING;
                    doInit(data, callback);
                }
                break;
            // PAYING lasts only while doPay runs, because doPay always ends by requesting INITED.
            // A nested PAYING request runs doPay again without changing state.
            case PAYING:
                if (state == State.INITED) {
                    mCurrentState = State.INITED;
                } else if (state == State.PAYING) {
                    doPay(data, callback);
                }
                break;
            default:

        }
    }

    private Activity getCPActivity() {
        if (mActivityRef == null) {
            return null;
        } else {
            return mActivityRef.get();
        }
    }

    /**
     * Copies every SDKParams entry into args as a string via toString(), so each value must be
     * non-null. A null params leaves args unchanged, and the same Bundle is returned.
     */
    private Bundle fillParams(Bundle args, SDKParams params) {
        if (params != null) {
            Iterator<Map.Entry<String, Object>> it = params.iterator();
            if (it != null) {
                Map.Entry<String, Object> entry = null;
                while (it.hasNext()) {
                    entry = it.next();
                    args.putString(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return args;
    }

    private Bundle toPayParams(SDKParams params) {
        Bundle data = new Bundle();
        return fillParams(data, params);
    }

    private void doInit(Bundle args, Callback callback) {
        LogUtil.i(TAG, "Prepare initialize payment");
        LogUtil.i(TAG, "Pay init params:" + args.toString());
        initPaySdk(args, callback);
    }

    /**
     * The same callback is used on every outcome and is dereferenced without a null check here. A
     * synchronous exception from initSDK is handled like an error response but reported as
     * ERR_CODE_UNKNOWN.
     */
    private void initPaySdk(final Bundle data, final Callback callback) {
        try {
            SDKCore.initSDK(getCPActivity(), data, new SDKCallbackListener() {
                @Override
                public void onSuccessful(int i, Response response) {
                    LogUtil.i(TAG, "支付初始化成功");
                    // Moves INITING to INITED before notifying the caller, so a pay started from
                    // onSuccess is accepted.
                    enter(State.INITED, data, callback);
                    // Responses of type 101 get their message set to "00". Only the data string is
                    // passed on, parsed into JSON.
                    if (response.getType() == 101) {
                        response.setMessage("00");
                    }
                    JSONObject jsonObject = JsonUtil.toJSONObject(response.getData());
                    callback.onSuccess(jsonObject);
                }

                @Override
                public void onErrorResponse(SDKError sdkError) {
                    LogUtil.e(TAG, "支付初始化失败： errCode:" + sdkError.getCode() + ", errMsg" + sdkError.getMessage());
                    enter(State.IDLE, data, callback);
                    callback.onFailed(sdkError.getCode(), sdkError.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            enter(State.IDLE, data, callback);
            callback.onFailed(Constants.ErrCode.ERR_CODE_UNKNOWN, e.getMessage());
        }

    }

    /**
     * Acts only from INITED. enter(IDLE) sets IDLE and calls exit again, which now does nothing,
     * then exitSDK runs once. From PAYING or INITING nothing is torn down.
     */
    public void exit() {
        if (mCurrentState == State.INITED) {
            LogUtil.i(TAG, "pay exit!");
            enter(State.IDLE, null, null);
            SDKCore.exitSDK(getCPActivity());
        }
    }

    /**
     * Reads the order JSON from "data", and malformed JSON leaves both ids null. Both order_id and
     * gps_order_id must be non-empty, and the JSON string is forwarded unchanged under "pay_info".
     */
    private void doPay(Bundle data, final Callback callback) {
        String failedMessage = null;
        boolean payInfoValid = true;

        String payInfoJson = data.getString(KEY_DATA);
        String orderId = null;
        String gpsOrderId = null;
        try {
            JSONObject payInfo = new JSONObject(payInfoJson);
            orderId = payInfo.optString(Constants.Pay.PAY_INFO_SDK_ORDER_ID);
            gpsOrderId = payInfo.optString(Constants.Pay.PAY_INFO_GPS_ORDER_ID);
        } catch (JSONException e) {
            LogUtil.e(TAG, "doPay failed:" + e.getMessage());
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(orderId)) {
            failedMessage = "pay param check failed，order id can not be empty!";
            payInfoValid = false;
        }

        // Checked after the order id, so when both ids are empty the gpsOrderId message is the one
        // reported.
        if (TextUtils.isEmpty(gpsOrderId)) {
            failedMessage = "pay param check failed，gpsOrderId id can not be empty!";
            payInfoValid = false;
        }
        if (!payInfoValid) {
            if (callback != null) {
                callback.onFailed(Constants.ErrCode.ERR_CODE_PARAM_INVALID, failedMessage);
            }
            enter(State.INITED, data, callback);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("pay_info", payInfoJson);
        try {
            SDKCore.pay(getCPActivity(), bundle, new SDKCallbackListener() {
                @Override
                public void onSuccessful(int i, Response cmd) {
                    // 支付成功
                    if (cmd != null && cmd.getType() == 101) {
                        cmd.setMessage("00");
                    }
                    if (callback != null) {
                        callback.onSuccess(JsonUtil.toJSONObject(cmd.getData()));
                    }
                }

                @Override
                public void onErrorResponse(SDKError error) {
                    // 支付出错
                    if (callback != null) {
                        callback.onFailed(error.getCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(Constants.ErrCode.ERR_CODE_UNKNOWN, e.getMessage());
            }
        }
        // Runs right after SDKCore.pay returns or throws, not when its callbacks fire. Another pay
        // can therefore start before the first result arrives.
        enter(State.INITED, data, callback);
    }

    /**
     * activity must be non-null, because its application context is read immediately. Calling this
     * again while INITED re-runs init.
     */
    public void initPaySDK(Activity activity, Bundle param, Callback callback) {
        mActivityRef = new WeakReference<>(activity);
        mAppContext = activity.getApplicationContext();
        enter(State.INITING, param, callback);
    }

    /**
     * An empty or null data string is rejected before any state change, though the activity
     * reference has already been replaced.
     */
    public void pay(Activity activity, String data, final Callback callback){
        mActivityRef = new WeakReference<>(activity);
        if (TextUtils.isEmpty(data)) {
            LogUtil.i(TAG, "pay param should not be null!");
            if (callback != null) {
                callback.onFailed(Constants.ErrCode.ERR_CODE_PARAM_INVALID, "pay param should not be null!");
            }
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DATA, data);
        enter(State.PAYING, bundle, callback);
    }


    /**
     * 拼接所有的attachInfo
     *
     * @param attachInfoStr
     * @param roleInfo
     * @return
     */
    private String combineAttachInfo(String attachInfoStr, JSONObject roleInfo) {
        // Wraps the game's attach string under cpOrderParam and the role JSON under dsOrderParam,
        // using "" or {} when they are missing. For example, ("x", {"lv":3}) gives
        // {"cpOrderParam":"x","dsOrderParam":{"lv":3}}.
        JSONObject attachObj = new JSONObject();
        attachInfoStr = TextUtils.isEmpty(attachInfoStr) ? "" : attachInfoStr;
        roleInfo = roleInfo == null ? new JSONObject() : roleInfo;
        JsonUtil.putString(attachObj, "cpOrderParam", attachInfoStr);
        JsonUtil.putJSONObject(attachObj, "dsOrderParam", roleInfo);
        return attachObj.toString();
    }

    /**
     * Maps upper-case server fields to Constants.Pay keys. Missing values default to "0" for
     * amount and finish time and "1" for rate. The other fields default to null, and since putting
     * null removes the key, those fields are absent from the result.
     */
    private JSONObject parseToCPBundle(String payResData) {
        JSONObject jsonObject = JsonUtil.toJSONObject(payResData);
        String attachInfo = JsonUtil.getString(jsonObject, "ATTACH_INFO", null);
        String money = JsonUtil.getString(jsonObject, "PAY_MONEY", "0");
        String tradeId = JsonUtil.getString(jsonObject, "TRADE_ID", null);
        String currencyId = JsonUtil.getString(jsonObject, "CURRENCY_ID", null);
        // A missing status defaults to "1", which maps to failed. Only 0 becomes 1 and 99 becomes
        // 3, and any other number or unparsable text stays 2. For example, "99" gives "3" and
        // "abc" gives "2".
        String orderStatusStr = JsonUtil.getString(jsonObject, "ORDER_STATUS", "1");
        int orderStatus = ORDER_STATUS_TO_CP_FAILED;
        try {
            int status = Integer.parseInt(orderStatusStr);
            if (status == ORDER_STATUS_SERVER_SUCCESS) {
                orderStatus = ORDER_STATUS_TO_CP_SUCCESS;
            } else if (status == ORDER_STATUS_SERVER_REJECT) {
                orderStatus = ORDER_STATUS_TO_CP_REJECT;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String proId = JsonUtil.getString(jsonObject, "PRO_ID", null);
        String rate = JsonUtil.getString(jsonObject, "COIN_RATE", "1");
        String finishTime = JsonUtil.getString(jsonObject, "ORDER_FINISH_TIME", "0");
        JSONObject cpPayBundle = new JSONObject();
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_AMOUNT, money);
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_SDK_ORDER_ID, tradeId);
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_CURRENCY, currencyId);
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_STATUS, String.valueOf(orderStatus));
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_PRODUCT_ID, proId);
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_RATE, rate);
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_FINISH_TIME, finishTime);
        JsonUtil.putString(cpPayBundle, Constants.Pay.PAY_INFO_ATTACH_INFO, attachInfo);
        return cpPayBundle;
    }

    /**
     * Reverses combineAttachInfo by replacing ATTACH_INFO with its inner cpOrderParam string. For
     * example, {"cpOrderParam":"x","dsOrderParam":{}} becomes "x". With no cpOrderParam, the
     * ATTACH_INFO key is removed, and all other fields are kept.
     */
    private String removeRoleInfoFromPayData(String data) {
        JSONObject jsonObject = JsonUtil.toJSONObject(data);
        String attachInfo = JsonUtil.getString(jsonObject, "ATTACH_INFO", null);
        JSONObject jsonAttach = JsonUtil.toJSONObject(attachInfo);
        String cpAttachInfo = JsonUtil.getString(jsonAttach, "cpOrderParam", null);
        JsonUtil.putString(jsonObject, "ATTACH_INFO", cpAttachInfo);
        return jsonObject.toString();
    }
}
