/*
 * Adapts the AppsFlyer SDK to the host framework. vendorInit reads the dev key and log flag,
 * configures the SDK and usually starts it, and registers this object for conversion callbacks.
 * Script-side casts then adjust settings, toggle the persisted LDU flag, and log in-app events.
 * Each start attaches a game id and ptid read from a bundled config asset, which is cached in
 * static fields. Start failures are reported as JF events, and a one-time startup event is sent
 * once the SDK has an AppsFlyer id.
 */
package com.torbenix.unisdk.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.EjoySysinfo;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase implements AppsFlyerConversionListener {

    private static final String VENDOR_NAME = "APPSFLYER";
    private static final String LOG_TAG = VENDOR_NAME + "#AF";
    private static final String AF_DEV_KEY = "af_dev_key";

    public static final void applogTrace(String s) {
        LogUtil.i(LOG_TAG, s);
    }

    public static final void applogError(String s) {
        Log.e(LOG_TAG, s);
    }

    public static final String CAST_SET_LIMIT_DATA_USAGE = "CAST_SET_LDU";

    /**
     * setAdditionalData
     */
    private static final String CAST_INIT_APPSFLYER = "CAST_INIT_APPSFLYER";

    private static final String CAST_UPDATE_UID = "CAST_UPDATE_UID";

    private static final String CAST_COMMIT_EVENT = "CAST_COMMIT_EVENT";

    private static final String JF_EVENT_SDK_STARTUP_3RD = "sdk.startup.3rd";
    private static final String JF_EVENT_AF_EVENT_ERR = "sdk.af.event.error";
    private static final String JF_META_KEY_PTID = "LOGCOLLECT_JF_PTID";
    /**
     * Preference that holds 1 while LDU is on; initAppsflyer reads it to decide whether to start,
     * and only enableLDU writes it.
     */
    private static final String KEY_PREF_ENABLE_LDU = "EJOY_APPSFLYER_ENABLE_LDU";

    private String mAppsFlyerKey;

    /**
     * Makes the startup JF event go out at most once per instance; it is changed only inside the
     * synchronized tryUploadEventStarup.
     */
    private boolean hasUploadEventStarup = false;
    private Activity mActivity = null;
    private String mAppsFlyerUID = null;
    private Boolean mOpenLog = false;
    /**
     * Set from appsflyer_disable by setInit; while it is true, turning LDU off does not restart
     * the SDK.
     */
    private boolean mDisableAppsflyer = false;

    @Override
    public String getSDKName() {
        return VENDOR_NAME;
    }

    @Override
    public String getSDKVersionName() {
        return "6.16.2.5";
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject jsonObject, InitListener initListener, SDKDelegate sdkDelegate) {
        mActivity = activity;
        // A null config gives a null key; optString gives an empty string when af_dev_key is
        // absent.
        mAppsFlyerKey = (jsonObject == null ? null : jsonObject.optString(AF_DEV_KEY));
        mOpenLog = jsonObject != null && jsonObject.optBoolean("open_log", false);

        // Errors are caught inside initAppsflyer, so success is reported even when setup failed.
        this.initAppsflyer(activity, mAppsFlyerKey);
        onVendorInitSuccess();
        applogTrace("onVendorInitSuccess");
    }

    /**
     * The parsed asset is cached for the process; it stays null when reading or parsing fails, so
     * the next call tries again.
     */
    private static JSONObject mConfigJsonObj = null;
    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it.
     * Callers always get an object, an empty one when the asset cannot be loaded.
     */
    private static JSONObject loadJSONFromAsset(Context context) {
        if (mConfigJsonObj == null) {
            try {
                InputStream is = context.getAssets().open("unisdk/sdkconfig.json");
                int size = is.available();
                byte[] buffer = new byte[size];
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
        return mConfigJsonObj == null ? new JSONObject() : mConfigJsonObj;
    }

    private static String mPtid = null;
    /**
     * Takes the top-level "ptid" first. Otherwise it scans "sdks" for the entry whose name,
     * lowercased, is "jf" and takes LOGCOLLECT_JF_PTID from that entry's meta; e.g.
     * {"sdks":[{"name":"JF","meta":{...}}]} matches. A null result is not cached, so the lookup
     * repeats on each call.
     */
    private String getPtid() {
        if (mPtid == null) {
            JSONObject configJson = loadJSONFromAsset(getAppContext());
            mPtid = JsonUtil.getString(configJson, "ptid", null);

            if (mPtid == null) {
                String jfSdkName = "jf";
                JSONArray jsonSdkList = configJson.optJSONArray("sdks");
                int sdkLen = jsonSdkList != null ? jsonSdkList.length() : 0;
                for (int sdkIndex = 0; sdkIndex < sdkLen; ++sdkIndex) {
                    JSONObject sdk = jsonSdkList.optJSONObject(sdkIndex);
                    String name = JsonUtil.getString(sdk, "name", null);
                    if (jfSdkName.equals(name.toLowerCase())) {
                        JSONObject jsonMeta = sdk.optJSONObject("meta");
                        mPtid = JsonUtil.getString(jsonMeta, JF_META_KEY_PTID, null);
                        break;
                    }
                }
            }
        }

        return mPtid;
    }

    private static String mGameid = null;
    /**
     * Cached the same way as ptid. A missing game_id leaves null, and startAppsFlyer still puts
     * that null as gid.
     */
    private String getGameId() {
        if (mGameid == null) {
            JSONObject configJson = loadJSONFromAsset(getAppContext());
            mGameid = JsonUtil.getString(configJson, "game_id", null);
        }

        return mGameid;
    }

    /**
     * Sets the additional data before start so that it accompanies the session. Called at init and
     * again whenever LDU or the disable flag is cleared.
     */
    private void startAppsFlyer() {
        AppsFlyerRequestListener listener = new AppsFlyerRequestListener()
        {
            @Override
            public void onSuccess() {
                applogTrace("appsflyer start success");
            }

            @Override
            public void onError(int i, String s) {
                // A start failure is reported as an init_fail JF event carrying the SDK's message.
                jfUploadFailEvent(getAppContext(), JF_EVENT_SDK_STARTUP_3RD, "init_fail", null, s, "onError");
            }
        };

        Map<String, Object> additionalData = new HashMap<String, Object>();
        // gid is always put, even when it is null; ptid is added only when one was found.
        additionalData.put("gid", getGameId());

        if (this.getPtid() != null)
        {
            additionalData.put("ptid", this.getPtid());
        }

        AppsFlyerLib.getInstance().setAdditionalData(additionalData);
        AppsFlyerLib.getInstance().start(getAppContext(), mAppsFlyerKey, listener);
    }

    private void initAppsflyer(Activity activity, String key) {

        try {
            // mOpenLog comes from open_log in the vendor config; setInit can later switch logging
            // on as well.
            AppsFlyerLib.getInstance().setDebugLog(mOpenLog);
            // Registers this object as the conversion listener, so onConversionDataSuccess and
            // onConversionDataFail are called back here.
            AppsFlyerLib.getInstance().init(key, this, activity.getApplicationContext());

            // Holds the SDK's session reporting until setInit supplies the customer id through
            // setCustomerIdAndLogSession.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);

            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
			
			// IMEI collection starts off; the collect_imei field in setInit can switch it on.
			AppsFlyerLib.getInstance().setCollectIMEI(false);

            // Start Appsflyer Call
            if (EjoyPreference.getInt(KEY_PREF_ENABLE_LDU) != 1) {
                this.startAppsFlyer();
            }
            else {
                LogUtil.d(LOG_TAG, "LDU enabled, don't start Appsflyer");
            }

            // upload JF event
            tryUploadEventStarup(activity);

            LogUtil.d(LOG_TAG, "[media_sdk]appsflyer android " + AppsFlyerLib.getInstance().getSdkVersion());

        }
        catch (Throwable throwable) {
            // Any Throwable, Errors included, ends up as an init_fail JF event, and vendorInit
            // still signals success afterwards.
            throwable.printStackTrace();
            applogError("initApplog error=" + throwable.getMessage());
            jfUploadFailEvent(activity, JF_EVENT_SDK_STARTUP_3RD, "init_fail", null, throwable.getMessage(), "Exception");
        }
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> map) {
        applogTrace("onConversionDataSuccess map=" + map);
        // Second attempt at the startup event, in case the id was still empty during init.
        tryUploadEventStarup(this.mActivity);
    }

    @Override
    public void onConversionDataFail(String s) {
        applogTrace("onConversionDataFail s=" + s);
        jfUploadFailEvent(getAppContext(), JF_EVENT_SDK_STARTUP_3RD, "init_fail", null, s, "onConversionDataFail");
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        applogTrace("onAppOpenAttribution map=" + map);
    }

    @Override
    public void onAttributionFailure(String s) {
        applogTrace("onAttributionFailure " + s);
    }

    @Override
    public void jsonCast(String msg_id, String json, byte[] ex) {
        // Parsed once up front; empty or bad json gives an empty object, so each handler falls
        // back to its defaults.
        JSONObject obj = this.toJson(json);

        applogTrace("jsonCast: " + msg_id + " ,json: " + json);

		switch (msg_id) {
			case CAST_SET_LIMIT_DATA_USAGE:
                enableLDU(toJson(json).optBoolean("enable_ldu", false));
				break;
			case CAST_INIT_APPSFLYER:
				this.setInit(obj);
				break;
			case CAST_UPDATE_UID:
				this.setUniqueId(obj);
				break;
			case CAST_COMMIT_EVENT:
				commitEvent(obj);
				break;
		}
    }

    /**
     * Stores the flag so the next init honours it. Enabling stops the SDK. Disabling restarts it
     * only when it is stopped and appsflyer_disable was not set: stop(false) first clears the
     * stopped state, then startAppsFlyer runs again.
     */
    private void enableLDU(boolean enabled) {
        LogUtil.d(LOG_TAG, "enable LDU:" + enabled);

        EjoyPreference.setInt(KEY_PREF_ENABLE_LDU, enabled ? 1 : 0);

        if (enabled) {
            LogUtil.d(LOG_TAG, "stop appsflyer");
            AppsFlyerLib.getInstance().stop(true, getAppContext()); //此接口用于设备选择不连接AppsFlyer服务器, 它会停止AppsFlyer SDK所有功能

        }
        else {
            if (!mDisableAppsflyer && AppsFlyerLib.getInstance().isStopped()) {
                LogUtil.d(LOG_TAG, "start appsflyer");
                AppsFlyerLib.getInstance().stop(false, getAppContext());
                this.startAppsFlyer();
            }
        }
    }

    private void setInit(JSONObject json) {
        try {
            boolean debuggable = json.optBoolean("debuggable", false);

            // debuggable can only add logging on top of open_log; it never switches logging off.
            AppsFlyerLib.getInstance().setDebugLog(mOpenLog || debuggable);

            JSONObject jsonAdditionalData = json.optJSONObject("additionalData");
            if (jsonAdditionalData != null) {
                // The object is converted to a Map before it goes to the SDK; when additionalData
                // is absent, the call is skipped.
                Map<String, Object> additionalData = JsonUtil.toMap(jsonAdditionalData);
                AppsFlyerLib.getInstance().setAdditionalData(additionalData);
            }

            // appsflyer setCustomerIdAndLogSession（utdid）
            String uid = EjoySysinfo.getUtdid();
            // Supplying the customer id here ends the wait that initAppsflyer set up with
            // waitForCustomerUserId.
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(uid, mActivity);

            boolean enableCollectIMEI = json.optBoolean("collect_imei", false);
            AppsFlyerLib.getInstance().setCollectIMEI(enableCollectIMEI);

            // Falls back to USD when currency_code is absent.
            String currencyCode = json.optString("currency_code", "USD");
            AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);

            mDisableAppsflyer = json.optBoolean("appsflyer_disable", false);

            // Unlike enableLDU, this enable_ldu stops the SDK without writing the preference, so
            // it does not carry over to the next init.
            final boolean enableLdu = json.optBoolean("enable_ldu", false);
            if (mDisableAppsflyer || enableLdu) {
                AppsFlyerLib.getInstance().stop(true, getAppContext());
            }
            else {
                // Restarts only when the SDK is stopped; an SDK that is already running is left
                // alone.
                if (AppsFlyerLib.getInstance().isStopped()) {
                    applogTrace("warnning, appsflyer is stop tracking do to lua config: " + json);

                    AppsFlyerLib.getInstance().stop(false, getAppContext());
                    this.startAppsFlyer();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            applogError("setInit error=" + e.getMessage());
            jfUploadFailEvent(getActivity(), JF_EVENT_SDK_STARTUP_3RD, "init_fail", null, e.getMessage(), "Exception");
        }
    }

    private void setRegister(String uniqueId) {
        try {
            // Requires a JSON string with a "uid" member; bad JSON or a missing member throws, and
            // the error is logged.
            JSONObject obj = new JSONObject(uniqueId);
            obj.getString("uid");

            applogTrace("注册打点成功");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            applogError("setRegister 错误=" + e.getMessage());
        }
    }

    private void setUniqueId(JSONObject json) {
        try {
            json.optString("uid");
            applogTrace("setUniqueId 成功");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            applogError("setUniqueId 错误=" + e.getMessage());
        }
    }

    /**
     * 提供了应用内事件打点的接口
     *
     * @param json //事件接口
     */
    private void commitEvent(JSONObject json) {
        String eventName = "";
        try {
            eventName = json.optString("event_name");

            // A missing or empty event_name logs and returns without calling the SDK.
            if (TextUtils.isEmpty(eventName)) {
                applogTrace("commitEvent failed, event_name is empty!");
                return;
            }

            Map<String, Object> params = new HashMap<>();

            JSONObject jParams = json.optJSONObject("params");

            if (jParams != null) {
                // Values are copied as opt returns them, so nested objects and arrays reach the
                // SDK as JSON types, not as Maps.
                Iterator<String> it = jParams.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    params.put(key, jParams.opt(key));
                }
            }

            applogTrace("commitEvent, event_name:" + eventName + ", params:" + jParams);

            // A separate copy that the anonymous listener can capture, since eventName is assigned
            // twice and so is not effectively final.
            String fnEventName = eventName;
            AppsFlyerLib.getInstance().logEvent(getAppContext(), eventName, params,new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    applogTrace("commitEvent 成功");
                }
                @Override
                public void onError(int i, String s) {
                    jfUploadFailEvent(getAppContext(), JF_EVENT_AF_EVENT_ERR, "commit_event_fail", fnEventName, s, "onError");
                }
            });
            // Logged as soon as the request is handed to the SDK, before the listener reports any
            // outcome.
            applogTrace("commitEvent 成功");
        }
        catch (Exception e) {
            applogError("commitEvent 错误=" + e.getMessage());
            jfUploadFailEvent(getAppContext(), JF_EVENT_AF_EVENT_ERR, "commit_event_fail", json.optString("event_name"), e.getMessage(), "Exception");
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty object for null, empty or malformed input, so callers can use opt methods
     * without null checks.
     */
    private JSONObject toJson(String json) {
        JSONObject jObj = new JSONObject();
        if (TextUtils.isEmpty(json)) {
            return jObj;
        }
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObj;
    }

    /**
     * Synchronized because it runs from init and from the conversion callback. The first call that
     * finds a non-empty AppsFlyer id sets the flag, records the id and sends the startup event;
     * later calls just return true. It returns false while the id is still empty.
     */
    private synchronized boolean tryUploadEventStarup(Context context) {
        LogUtil.i("tryUploadEventStarup");
        String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        if (TextUtils.isEmpty(appsflyerId) || hasUploadEventStarup)
        {
            return hasUploadEventStarup;
        }

        hasUploadEventStarup = true;

        // Stored so that later JF events can carry the same id.
        mAppsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        jfUploadEvent(JF_EVENT_SDK_STARTUP_3RD, "init");
        return hasUploadEventStarup;
    }

    private void jfUploadEvent(String event, String action) {
        try {
            applogTrace("上报经分事件 event=" + event);
            Map<String, String> map = new HashMap<>();
            map.put("channel", "appsflyer");
            map.put("vendor", VENDOR_NAME);
            map.put("version", this.getSDKVersionName());
            // Still null when the startup event has not yet recorded an id.
            map.put("AppsFlyerUID", mAppsFlyerUID);

            JFUtil.uploadEvent(event, action, map);
        }
        catch (Throwable e) {
            applogError("jfUploadEvent e=" + e.getMessage());
            return;
        }
    }


    /**
     * Sends the same base fields as jfUploadEvent plus error details. event_name is added only
     * when non-empty. The AppsFlyer id is added only when the SDK has one, and that also refreshes
     * mAppsFlyerUID.
     */
    private void jfUploadFailEvent(Context context, String event, String action, String event_name, String errorMessage, String callbackType) {
        try {
            applogTrace("事件失败，上报经分 action = " + action + ", message = " + errorMessage + ", callback_type = " + callbackType);
            Map<String, String> map = new HashMap<>();
            map.put("channel", "appsflyer");
            map.put("vendor", VENDOR_NAME);
            map.put("version", this.getSDKVersionName());
            if (!TextUtils.isEmpty(event_name)) {
                map.put("event_name", event_name);
            }

            map.put("error_message", errorMessage);
            if (!TextUtils.isEmpty(AppsFlyerLib.getInstance().getAppsFlyerUID(context))) {
                map.put("AppsFlyerUID", mAppsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            }

            map.put("callback_type", callbackType);
            JFUtil.uploadEvent(event, action, map);
        }
        catch (Throwable e) {
            // Upload errors are only logged, so a failed report does not propagate to the caller.
            applogError("jfUploadEvent e=" + e.getMessage());
            return;
        }
    }
}
