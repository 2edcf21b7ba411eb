/*
 * Connects the game's script layer to an external payment SDK through the unisdk proxy base.
 * vendorInit records the delegate and the publish platform, loads the game id from a bundled asset
 * and reports success at once, so the payment SDK itself starts later: on the first
 * CAST_PLAYER_LOGIN cast, or lazily inside vendorPay. The login cast fills the per-player fields
 * that initPaySdk packs into the init Bundle, and mPayHasInit decides between starting the SDK and
 * only pushing updated player info. Purchases go through PayHandler, and results return through
 * onVendorPaySuccess or onVendorPayFailure. Async queries answer through the delegate keyed by
 * callback id.
 */
package com.torbenix.unisdk.officialpay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoySysinfo;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.brivovia.payment.core.CoreDispatcher;
import com.brivovia.payment.face.Commands;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKCore;
import com.brivovia.payment.sdk.SDKError;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {

    private static final String TAG = "officialPay#";

    private static final String PAY_BIZ_ID = "ASP";
    /**
     * Of these platform names, only the Official one is read in the code shown, as the fallback in
     * initPaySdk when the config gives no publish platform.
     */
    private static final String PAY_SDK_PUBLISH_PLATFORM_GOOGLE = "GooglePlay"; //Google
    private static final String PAY_SDK_PUBLISH_PLATFORM_OFFICIAL = "Official";
    private static final String PAY_SDK_PUBLISH_PLATFORM_ONESTORE = "OneStore";
    private static final String PAY_SDK_PUBLISH_PLATFORM_SUMSANG = "Samsung";

    private static final String VENDOR_GOOGLE = "GOOGLE";

    private static final String CAST_PLAYER_LOGIN = "CAST_PLAYER_LOGIN";
    private static final String ASYNC_GET_GOOGLE_BILLING_CONFIG = "ASYNC_GET_GOOGLE_BILLING_CONFIG";
    private static final String SYNC_IS_DELETE_GPS_PAY_ORDER = "SYNC_IS_DELETE_GPS_PAY_ORDER";

    private static final String LUA_KEY_USER_ID = "user_id";
    private static final String LUA_KEY_LANGUAGE = "language";
    private static final String LUA_KEY_PRODUCT_ID = "product_id";
    private static final String LUA_KEY_NOTIFY_URL = "notify_url";
    private static final String LUA_KEY_PLAYER_INFO = "player_info";
    private static final String LUA_KEY_COUNTRY_ID = "country_id";
    private static final String LUA_KEY_API_URL = "paysdk_api_url";
    private static final String LUA_KEY_LOG_URL = "paysdk_log_url";
    private static final String LUA_KEY_LOCALE = "paysdk_locale";
    private static final String LUA_KEY_EXT_INFO = "ext_info";
    private static final String LUA_KEY_CB = "cb";
    private static final String LUA_KEY_SIGN_SECRET = "sign_secret_key";
    private static final String LUA_KEY_SIGN_SECRET_VERSION = "sign_secret_key_version";

    private static final String CONFIG_KEY_PUBLISH_PLATFORM = "publish_platform";
    private static final String CONFIG_KEY_GAME_ID = "game_id";
    private static final String CONFIG_KEY_COUNTRY_ID = "country_id";


    /**
     * Set true only by a successful initPaySdk callback, and set back to false on init failure or
     * on exit, so the next pay or login starts the SDK again.
     */
    private boolean mPayHasInit = false;

    // 从 lua 传递过来的参数
    private String mUserId;
    private String mLanguage;
    private String mProductId;
    private String mNotifyUrl;
    private JSONObject mPlayerInfo;
    private String mCountryId;
    private String mPayAPIUrl;
    private String mPayLogUrl;
    private String mPayLocale;
    private String mSignSecretKey;
    private String mSignSecretKeyVersion;

    private SDKDelegate mDelegate;
    /**
     * Static, so every instance shares the id read from the asset config; it stays an empty string
     * when the asset is missing or invalid.
     */
    private static String mGameId;
    private String mPublishPlatform;

    @Override
    protected void vendorInit(Activity activity, JSONObject configJsonObject, InitListener initListener, SDKDelegate sdkDelegate) {
        this.mDelegate = sdkDelegate;
        // optString returns an empty string when the key is absent, which initPaySdk then replaces
        // with the Official platform.
        mPublishPlatform = configJsonObject.optString(CONFIG_KEY_PUBLISH_PLATFORM);
        loadGameConfigData();
        // Success is reported before the payment SDK is started, because that SDK needs the player
        // fields that only arrive with the login cast.
        onVendorInitSuccess();
    }

    @Override
    public String getSDKName() {
        return "OFFICIALPAY";
    }

    @Override
    public String getSDKVersionName() {
        return "3.8.0.1-google";
    }

    @Override
    protected void vendorPay(Activity activity, final String orderId, final JSONObject order) {
        // Wrapped in a Runnable so the same purchase steps can run either at once or from the init
        // success callback below.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String orderInfoStr = parseOrderParam(order);
                LogUtil.i(TAG, "vendorPay called, orderInfoStr=" + orderInfoStr);

                // The same orderId is captured for both outcomes, so the caller can match the
                // reported result to its order.
                PayHandler.instance().pay(activity, orderInfoStr, new PayHandler.Callback() {
                    @Override
                    public void onSuccess(final JSONObject result) {
                        LogUtil.i(TAG, "vendorPay onSuccess:" + result);
                        onVendorPaySuccess(orderId, result);
                    }

                    @Override
                    public void onFailed(int errCode, final String errMsg) {
                        LogUtil.e(TAG, "vendorPay onFailed, errCode:" + errCode + ", errMsg:" + errMsg);
                        // The failure payload carries the SDK's own code and message as
                        // {"code":errCode,"msg":errMsg}, alongside the generic PAY_FAIL error.
                        JSONObject failResultJson = new JSONObject();
                        try {
                            failResultJson.put("code", errCode);
                            failResultJson.put("msg", errMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onVendorPayFailure(orderId, PayListener.PAY_ERROR.PAY_FAIL, errMsg, failResultJson);
                    }
                });
            }
        };

        // When the login cast has not yet triggered init, or init failed, vendorPay starts it here
        // using whatever player fields are stored. An init failure is reported as a pay failure
        // for this order.
        if (!mPayHasInit) {
            initPaySdk(new PayHandler.Callback() {
                @Override
                public void onSuccess(JSONObject initResultJson) {
                    payRunnable.run();
                }

                @Override
                public void onFailed(int errCode, final String errMsg) {
                    LogUtil.e(TAG, "vendorPay, onFailed code:" + errCode + ", msg:" + errMsg);
                    JSONObject failResultJson = new JSONObject();
                    try {
                        failResultJson.put("code", errCode);
                        failResultJson.put("msg", errMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onVendorPayFailure(orderId, PayListener.PAY_ERROR.PAY_FAIL, errMsg, failResultJson);
                }
            });
        } else {
            payRunnable.run();
        }
    }

    /**
     * Answers a jsonAsyncCall through the delegate as {"code":errCode,"body":...}. On success the
     * body is the raw data; on failure it wraps the code, the message and the data under
     * error_code, error_msg and fail_data. For example, a failed query with code 3 yields
     * {"code":3,"body":{"error_code":3,...}}.
     */
    private void onAsyncCallback(int cbId, boolean isSuccess, JSONObject callTypeResultData, int errCode, String errMsg){
        LogUtil.d(TAG, "onAsyncCallback, result:"+isSuccess+", data:"+callTypeResultData+", code:"+errCode+", msg:"+errMsg);

        JSONObject callTypeFailJson = new JSONObject();
        try {
            callTypeFailJson.put("error_code", errCode);
            callTypeFailJson.put("error_msg", errMsg);
            callTypeFailJson.put("fail_data", callTypeResultData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject resultJsonObj = new JSONObject();
            resultJsonObj.put("code", errCode);
            // The failure wrapper is built every time but is used only when isSuccess is false.
            resultJsonObj.put("body", isSuccess ? callTypeResultData : callTypeFailJson);
            LogUtil.d(TAG, "onAsyncCallback, " + resultJsonObj.toString());
            mDelegate.onAsyncCallResult( getSDKName(), cbId, resultJsonObj.toString(), null);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String jsonSyncCall(String callType, String json, byte[] values) {
        // Only one sync call is answered here. It always returns {"value":true}; every other type,
        // and a JSON error, falls through to the base class.
        switch (callType) {
            case SYNC_IS_DELETE_GPS_PAY_ORDER:
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("value", true);
                    return resultJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                LogUtil.d(this.getSDKName(),"not implemented callType=" + callType);
                break;
        }
        return super.jsonSyncCall(callType, json, values);
    }

    @Override
    public void jsonAsyncCall(String callType, final int cbId, String json, byte[] values) {
        LogUtil.d(TAG, "jsonAsyncCall: " + callType + " ,json: " + json);
        final JSONObject jsonObject = JsonUtil.toJSONObject(json);

        // Only the billing-config query is handled. Any other callType returns without calling
        // onAsyncCallback, so its cbId never gets an answer.
        switch (callType) {
            case ASYNC_GET_GOOGLE_BILLING_CONFIG:

                final Bundle params = new Bundle();
                try {
                    // The command takes an empty Bundle. Both listener branches report through
                    // onAsyncCallback, and success uses code 0.
                    CoreDispatcher.getInstance().invoke(Commands.GetBillingCountryCode, params, getActivity(), new SDKCallbackListener() {
                        @Override
                        public void onSuccessful(int code, Response response) {
                            LogUtil.i(TAG, "获取支付账号国家地区成功");
                            LogUtil.i(TAG, "response.data = " + response.getData());
                            JSONObject successResultJson = JsonUtil.toJSONObject(response.getData());
                            onAsyncCallback(cbId, true, successResultJson, 0,  null);
                        }

                        @Override
                        public void onErrorResponse(SDKError error) {
                            LogUtil.e(TAG, "获取支付账号国家地区失败： errCode:" + error.getCode() + ", errMsg"+error.getMessage());
                            JSONObject failResultJson = new JSONObject();
                            // An empty object is passed as fail_data, so the caller sees only the
                            // error code and message.
                            onAsyncCallback(cbId, false, failResultJson, error.getCode(), error.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void jsonCast(String castType, String json, byte[] data) {
        LogUtil.i("jsonCast type:" + castType);
        // Every login cast overwrites all stored player fields. A missing key becomes an empty
        // string through optString, and a missing player_info becomes null.
        if (CAST_PLAYER_LOGIN.equals(castType)) {
            JSONObject objects = JsonUtil.toJSONObject(json);
            mUserId = objects.optString(LUA_KEY_USER_ID);
            mLanguage = objects.optString(LUA_KEY_LANGUAGE);
            mProductId = objects.optString(LUA_KEY_PRODUCT_ID);
            mNotifyUrl = objects.optString(LUA_KEY_NOTIFY_URL);
            mPlayerInfo = objects.optJSONObject(LUA_KEY_PLAYER_INFO);
            mCountryId = objects.optString(LUA_KEY_COUNTRY_ID);
            mPayAPIUrl = objects.optString(LUA_KEY_API_URL);
            mPayLogUrl = objects.optString(LUA_KEY_LOG_URL);
            mPayLocale = objects.optString(LUA_KEY_LOCALE);
            mSignSecretKey = objects.optString(LUA_KEY_SIGN_SECRET);
            mSignSecretKeyVersion = objects.optString(LUA_KEY_SIGN_SECRET_VERSION);

            // Once the SDK is running, only notify URL, user info, user id, country and language
            // are pushed again. The URLs, locale, product id and sign fields sent at init are not
            // updated.
            if(mPayHasInit) {
                Bundle params = new Bundle();
                params.putString("notify_url", mNotifyUrl);
                params.putString("user_info", mPlayerInfo != null ? mPlayerInfo.toString() : "{}");
                params.putString("user_id", mUserId);
                params.putString("country_id", mCountryId);
                params.putString("language", mLanguage);
                SDKCore.setInfo(params);
            } else {
                LogUtil.i(TAG, "receive " + CAST_PLAYER_LOGIN + ", call pay init");
                // Starts the SDK with no callback: the result only sets mPayHasInit, and a failure
                // leaves the next vendorPay to retry.
                initPaySdk(null);
            }
        }
    }

    @Override
    public void exit(Activity activity) {
        // The base exit runs first. Clearing the flag afterwards means a later login cast or pay
        // call reinitializes the payment SDK.
        super.exit(activity);
        if(mPayHasInit) {
            LogUtil.i(TAG, "receive " + CAST_PLAYER_LOGIN + ", pay has init, call pay exit first!");
            PayHandler.instance().exit();
            mPayHasInit = false;
        }
    }

    private void initPaySdk(final PayHandler.Callback initCallback) {
        // Reads the fields stored by the login cast. Before any cast they are null, and the Bundle
        // then carries null values.
        Bundle data = new Bundle();
        data.putString("app_id", mGameId);
        data.putString("userid", mUserId);
        data.putString("biz_id", PAY_BIZ_ID);
        // An empty or absent publish platform falls back to the Official value.
        data.putString("publish_platform", TextUtils.isEmpty(mPublishPlatform) ? PAY_SDK_PUBLISH_PLATFORM_OFFICIAL : mPublishPlatform);
        data.putString("country_id", mCountryId);
        data.putString("sdk_type", mPayLocale);
        data.putString("url_api", mPayAPIUrl);
        data.putString("url_log", mPayLogUrl);
        data.putString("utdid", EjoySysinfo.getUtdid());
        data.putString("idfv", EjoySysinfo.getUuid());
        data.putString("language", mLanguage);
        // A null player object is sent as "{}" so the SDK always gets a JSON string.
        data.putString("user_info", mPlayerInfo != null ? mPlayerInfo.toString() : "{}");
        data.putString("notify_url", mNotifyUrl);
        data.putString("app_env_id", mProductId);
        data.putString("sign_secret_key", mSignSecretKey);
        data.putString("sign_secret_key_version", mSignSecretKeyVersion);

        // The flag is changed before the caller's callback runs, so a pay started from onSuccess
        // already sees the SDK as initialized.
        PayHandler.instance().initPaySDK(getActivity(), data, new PayHandler.Callback() {
            @Override
            public void onSuccess(JSONObject payInitResultJson) {
                LogUtil.i(TAG, "pay init success:" + payInitResultJson);
                mPayHasInit = true;
                if(null != initCallback) {
                    initCallback.onSuccess(payInitResultJson);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e(TAG, "pay init failed, errCode:" + errCode + ", errMsg:" + errMsg);
                mPayHasInit = false;
                if(null != initCallback) {
                    initCallback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Picks the order string from ext_info: the cb value if that key exists, otherwise the whole
     * ext_info as JSON, otherwise null. For example, {"ext_info":{"cb":"x1"}} gives "x1", while
     * {"ext_info":{"n":2}} gives "{\"n\":2}".
     */
    private String parseOrderParam(JSONObject payParamJsonObject) {
        String orderInfoStr;

        JSONObject extInfoJsonObject = payParamJsonObject.optJSONObject(LUA_KEY_EXT_INFO);

        if (extInfoJsonObject != null) {
            if (extInfoJsonObject.has(LUA_KEY_CB)) {
                orderInfoStr = extInfoJsonObject.optString(LUA_KEY_CB);
            } else {
                orderInfoStr = extInfoJsonObject.toString();
            }
        } else {
            orderInfoStr = null;
        }
        return orderInfoStr;
    }

    /**
     * Cache for the parsed asset config. It stays null after a read or parse error, so the next
     * load tries the asset again.
     */
    private static JSONObject mConfigJsonObj = null;

    private interface OnCompleteCallback {
        void onComplete();
    }

    private void loadGameConfigData() {
        JSONObject sdkConfig = loadJSONFromAsset(getAppContext());
        // An empty object from a failed load makes optString return an empty string here.
        mGameId = sdkConfig.optString(CONFIG_KEY_GAME_ID);
    }

    /**
     * Parses the asset once per process and returns the cached object on later calls. On any read
     * or JSON error it returns a new empty object instead of null.
     */
    private static JSONObject loadJSONFromAsset(Context context) {
        if (mConfigJsonObj == null) {
            try {
                InputStream is = context.getAssets().open("unisdk/sdkconfig.json");

                // available() gives the buffer size, so the whole asset is read into a single
                // array, assuming that value equals the file length.
                int size = is.available();

                byte[] buffer = new byte[size];

                // readFully keeps reading until the buffer is full, because one read call may
                // return fewer bytes than requested.
                new java.io.DataInputStream(is).readFully(buffer);

                is.close();

                String json = new String(buffer, "UTF-8");

                mConfigJsonObj = new JSONObject(json);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Callers never receive null, so optString calls on the result need no null check.
        if (mConfigJsonObj == null)
            return new JSONObject();
        else
            return mConfigJsonObj;
    }


}
