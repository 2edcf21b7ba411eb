/*
 * Bridges a host SDK framework to Firebase Analytics and Firebase Messaging. Requests arrive as
 * typed strings through jsonCast, jsonSyncCall and jsonAsyncCall, which switch on the type and
 * call a private handler. Async results return through the stored delegate's onAsyncCallResult as
 * a {"code","body"} JSON string, and push-notification events go through the delegate's onEvent.
 * Events raised before the script side sends CAST_LUA_INIT_FINISH are held in a static queue and
 * flushed in order at that point. A one-time startup report goes out once both the messaging token
 * request and the app instance id request have ended, whatever their outcome.
 */
package com.torbenix.unisdk.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {

    private final static String tag = "ejoy firebase";

    private static final String CHANNEL = "FIREBASE";

    /**
     * Cast types handled by jsonCast; casts return nothing to the caller.
     */
    public final static String CAST_SET_LIMIT_DATA_USAGE = "CAST_SET_LDU";
    public final static String CAST_SET_CONSENT = "CAST_SET_CONSENT";
    private static final String CAST_INIT = "CAST_INIT";
    private static final String CAST_LUA_INIT_FINISH = "CAST_LUA_INIT_FINISH";
    private static final String CAST_COMMIT_EVENT = "CAST_COMMIT_EVENT";

    /**
     * The only sync type; jsonSyncCall returns null for any other.
     */
    private static final String SYNC_GET_SENDER_ID = "SYNC_GET_SENDER_ID";

    /**
     * Async types; each reply reaches the caller through onAsyncCallResult under the caller's
     * cbid.
     */
    private static final String ASYNC_GET_TOKEN = "ASYNC_GET_TOKEN";
    private static final String ASYNC_GET_INSTANCE_ID = "ASYNC_GET_INSTANCE_ID";
    private static final String ASYNC_SUBSCRIBE_TOPIC = "ASYNC_SUBSCRIBE_TOPIC";
    private static final String ASYNC_UNSUBSCRIBE_TOPIC = "ASYNC_UNSUBSCRIBE_TOPIC";

    /**
     * Event types sent to the delegate; parseExtra raises only NOTIFICATION and NOTIFICATION_OPEN.
     */
    public final static String EVT_ON_SERVER_NOTIFICATION = "EVT_ON_SERVER_NOTIFICATION";
    public final static String EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP = "EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP";
    public final static String EVT_ON_SERVER_NOTIFICATION_OPEN = "EVT_ON_SERVER_NOTIFICATION_OPEN";
    public final static String EVT_ON_SERVER_MESSAGE = "EVT_ON_SERVER_MESSAGE";


    /**
     * Top-level keys read from the CAST_COMMIT_EVENT payload.
     */
    private static final String LUA_KEY_EVENT_NAME = "event_name";
    private static final String LUA_KEY_PARAMS = "params";


    /**
     * hasUploadEventStarup limits the startup report to one per instance. The other two flags
     * become true when their request ends in any way (success, failure, cancel or a thrown
     * exception), so a failed request still lets the report go out.
     */
    private boolean hasUploadEventStarup = false;
    private boolean hasGetToken = false;
    private boolean hasGetInstanceId = false;

    /**
     * Created on first use by whichever of getAppInstanceId, commitEvent, setConsentMode or
     * enableLDU runs first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set only on success; a null or empty value is left out of the startup report.
     */
    private String mFBToken;
    private String mFBInstanceId;

    /**
     * Static so the static onEvent can reach it; assigned in vendorInit, and every send to the
     * delegate goes through it.
     */
    private static SDKDelegate delegate;

    /**
     * One queued event, its type plus the JSONObject reference that is serialized only when the
     * queue is flushed.
     */
    private static class Event {
        String type;
        JSONObject json;
    }

    /**
     * Static, so the queue and the flag are shared by every instance of this class.
     */
    private static ArrayList<Event> eventList = new ArrayList<>();
    private static boolean isLuaInitFinish = false;

    @Override
    public String getSDKName() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersionName() {
        // Same string that jfUploadEvent reports as "version".
        return "33.15.0.7";
    }

    /**
     * Before the flag is set the event is queued, not sent. After it is set the event goes
     * straight to the delegate as a JSON string.
     */
    public static void onEvent(String evtType, JSONObject json) {
        if (VendorSDK.isLuaInitFinish) {
            VendorSDK.delegate.onEvent(CHANNEL, evtType, json.toString(), null);
        } else {
            Event event = new Event();
            event.type = evtType;
            event.json = json;
            VendorSDK.eventList.add(event);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Handles the intent the activity was launched with, such as a tap on a notification at
        // cold start.
        parseExtra(activity.getIntent());
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        // Handles a notification intent delivered while the activity already exists.
        parseExtra(intent);
    }

    /**
     * Copies every extra whose key starts with "ejoy:" into ext, with the prefix stripped. For
     * example {"ejoy:msg_id":"42"} gives ext {"msg_id":"42"}. A bare "ejoy:" key still marks the
     * intent as a notification but adds nothing to ext.
     */
    private void parseExtra(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                return;
            }
            Set<String> keys = bundle.keySet();
            if (null == keys) {
                return;
            }
            JSONObject ext = new JSONObject();
            final String EJOY_PREFIX = "ejoy:";
            boolean hasEjoyEvent = false;
            for (String key : keys) {
                if (key.startsWith(EJOY_PREFIX)) {
                    hasEjoyEvent = true;
                    String name = key.substring(EJOY_PREFIX.length());
                    if (!TextUtils.isEmpty(name)) {
                        ext.put(name, bundle.getString(key));
                    }
                }
                // Logs every extra, prefixed or not.
                LogUtil.i(VendorSDK.tag, "key: " + key + " ,value: " + bundle.get(key));
            }
            // The same object is sent twice, first as NOTIFICATION and then as OPEN; title and
            // content are always empty here.
            if (hasEjoyEvent) {
                JSONObject json = new JSONObject();
                json.put("title", "");
                json.put("content", "");
                json.put("ext", ext);
                onEvent(EVT_ON_SERVER_NOTIFICATION, json);
                onEvent(EVT_ON_SERVER_NOTIFICATION_OPEN, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject json, InitListener initListener, SDKDelegate delegate) {
        // Stores the delegate and reports success at once. No Firebase call happens here; Firebase
        // setup waits for CAST_INIT.
        VendorSDK.delegate = delegate;
        onVendorInitSuccess();
    }

    private void setInit(String plat) {
        try {
            // Order: limit-data-usage and consent are applied first, then the app is initialised,
            // then a startup upload is attempted. That upload only goes out if both async requests
            // have already finished. A missing consent_mode leaves consent untouched. Any exception
            // is reported as an init_fail event.
            JSONObject data = toJson(plat);
            // A missing or non-boolean enable_ldu reads as false, which turns analytics collection
            // on.
            boolean ldu = data.optBoolean("enable_ldu", false);
            JSONObject consentMode = data.optJSONObject("consent_mode");
            enableLDU(ldu);
            if (consentMode != null) {
                setConsentMode(consentMode);
            }
            FirebaseApp.initializeApp(getActivity().getApplicationContext());
            tryUploadEventStarup();
            LogUtil.d(tag, "[media_sdk]firebase android firebase-messaging version:24.1.1");
        } catch (Exception e) {
            e.printStackTrace();
            uploadInitFailEvent(e.getMessage());
        }
    }

    /**
     * The flag is set before flushing so later onEvent calls bypass the queue. Queued events go
     * out in arrival order and the list is then cleared, so a repeated cast sends nothing again.
     */
    private void onLuaInitFinish() {
        VendorSDK.isLuaInitFinish = true;

        if (VendorSDK.eventList.size() > 0) {
            for (Event event : VendorSDK.eventList) {
                VendorSDK.delegate.onEvent(CHANNEL, event.type, event.json.toString(), null);
            }

            VendorSDK.eventList.clear();
        }
    }

    /**
     * Wraps the result as {"code":code,"body":json}. Codes used in this class: 0 for success, -2
     * for cancel and for one JSON error, -3 for failure, -4 for an exception while starting the
     * instance-id request.
     */
    private void onAsyncCallback(String type, int cbid, int code, JSONObject json) {
        try {
            JSONObject retJson = new JSONObject();
            retJson.put("code", code);
            retJson.put("body", json);
            delegate.onAsyncCallResult(CHANNEL, cbid, retJson.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts err under "msg". For example, a cancel becomes {"code":-2,"body":{"msg":"cancel"}}.
     */
    private void onAsyncCallbackFail(String type, int cbid, int code, String err) {
        try {
            JSONObject retJson = new JSONObject();
            retJson.put("msg", err);
            onAsyncCallback(type, cbid, code, retJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase Messaging for the registration token. Every outcome marks hasGetToken and
     * retries the startup report, so the report never waits on a token that cannot arrive.
     */
    private void getToken(String type, int cbid, String plat, byte[] extraDatas) {
        try {
            OnSuccessListener<String> success_listener = new OnSuccessListener<String>() {

                @Override
                public void onSuccess(String token) {
                    // Saved before the reply so the startup report can include it.
                    mFBToken = token;
                    LogUtil.i(tag, "get token succ=" + token);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("token", token);
                        onAsyncCallback(type, cbid, 0, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If building the reply fails, a -3 failure reply goes to the same cbid
                        // instead.
                        onAsyncCallbackFail(type, cbid, -3, e.getMessage());
                    }
                    hasGetToken = true;
                    tryUploadEventStarup();
                }
            };

            // 失败
            OnFailureListener failed_listener = new OnFailureListener() {
                @Override
                public void onFailure(Exception ex) {
                    onAsyncCallbackFail(type, cbid, -3, ex.getMessage());
                    hasGetToken = true;
                    tryUploadEventStarup();
                }
            };

            // 取消
            OnCanceledListener canceled_listener = new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    onAsyncCallbackFail(type, cbid, -2, "cancel");
                    hasGetToken = true;
                    tryUploadEventStarup();
                }
            };

            // The listeners run later when the Task ends. Only an exception thrown while starting
            // the request reaches the catch below.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(success_listener)
                    .addOnFailureListener(failed_listener)
                    .addOnCanceledListener(canceled_listener);
        } catch (Exception e) {
            LogUtil.e(tag, "getToken failed, exception:" + e.getMessage());
            onAsyncCallbackFail(type, cbid, -3, e.getMessage());
            hasGetToken = true;
            tryUploadEventStarup();
        }
    }

    /**
     * Same pattern as getToken, but for the Analytics app instance id. Only success and failure
     * listeners are attached.
     */
    private void getAppInstanceId(String type, int cbid, String plat, byte[] extraDatas) {
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getAppContext());
            }

            Task<String> task = mFirebaseAnalytics.getAppInstanceId();
            task.addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.i(tag, "get_instance_id: " + s);
                    //保存 instanceId
                    mFBInstanceId = s;
                    try {
                        JSONObject retData = new JSONObject();
                        retData.put("app_instance_id", s);
                        onAsyncCallback(type, cbid, 0, retData);
                    } catch (JSONException e) {
                        onAsyncCallbackFail(type, cbid, -2, e.getMessage());
                        e.printStackTrace();
                    }
                    hasGetInstanceId = true;
                    tryUploadEventStarup();
                }
            });

            // 失败
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception ex) {
                    onAsyncCallbackFail(type, cbid, -3, ex.getMessage());
                    hasGetInstanceId = true;
                    tryUploadEventStarup();
                }
            });
        } catch (Exception e) {
            LogUtil.e(tag, "getFirebaseData failed, exception:" + e.getMessage());
            // An exception while starting the request replies -4; a Task failure replies -3.
            onAsyncCallbackFail(type, cbid, -4, e.getMessage());
            hasGetInstanceId = true;
            tryUploadEventStarup();
        }
    }

    /**
     * Joins the three listener types so one anonymous object can be registered as all three.
     */
    private interface TopicListener extends OnSuccessListener<Void>, OnFailureListener, OnCanceledListener {
        // succ  failed canceled 中的 1 个一定会回调
    }

    /**
     * extras must be JSON with a string "topic", for example {"topic":"news"}. A missing topic or
     * bad JSON throws, and the catch sends a -3 reply.
     */
    private void subscribeTopic(String type, int cbid, String extras, byte[] bytes) {
        try {
            TopicListener listener = new TopicListener() {
                @Override
                public void onCanceled() {
                    onAsyncCallbackFail(type, cbid, -2, "cancel");
                }

                @Override
                public void onFailure(Exception e) {
                    onAsyncCallbackFail(type, cbid, -3, e.getMessage());
                }

                @Override
                public void onSuccess(Void unused) {
                    onAsyncCallback(type, cbid, 0, new JSONObject());
                }
            };

            JSONObject json = new JSONObject(extras);
            String topic = json.getString("topic");
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnSuccessListener(listener)
                    .addOnFailureListener(listener)
                    .addOnCanceledListener(listener)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogUtil.i(tag, "subscribeTopic onComplete");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(type, cbid, -3, e.getMessage());
        }
    }

    /**
     * Same flow as subscribeTopic, with one difference: a cancel here replies -2 with an empty
     * body and no "msg".
     */
    private void unsubscribeTopic(String type, int cbid, String extras, byte[] bytes) {
        try {
            TopicListener listener = new TopicListener() {
                @Override
                public void onCanceled() {
                    onAsyncCallback(type, cbid, -2, new JSONObject());
                }

                @Override
                public void onFailure(Exception e) {
                    onAsyncCallbackFail(type, cbid, -3, e.getMessage());
                }

                @Override
                public void onSuccess(Void unused) {
                    onAsyncCallback(type, cbid, 0, new JSONObject());
                }
            };

            JSONObject json = new JSONObject(extras);
            String topic = json.getString("topic");

            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnSuccessListener(listener)
                    .addOnFailureListener(listener)
                    .addOnCanceledListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(type, cbid, -3, e.getMessage());
        }
    }

    @Override
    public void jsonAsyncCall(String type, int cbid, String extras, byte[] bytes) {
        LogUtil.i(tag, "jsonAsyncCall: " + type + " ,json: " + extras);
        switch (type) {
            case ASYNC_GET_TOKEN:
                getToken(type, cbid, extras, bytes);
                break;
            case ASYNC_GET_INSTANCE_ID:
                getAppInstanceId(type, cbid, extras, bytes);
                break;
            case ASYNC_SUBSCRIBE_TOPIC:
                subscribeTopic(type, cbid, extras, bytes);
                break;
            case ASYNC_UNSUBSCRIBE_TOPIC:
                unsubscribeTopic(type, cbid, extras, bytes);
                break;
        }
    }

    @Override
    public String jsonSyncCall(String type, String extras, byte[] bytes) {
        LogUtil.i(tag, "jsonSyncCall: " + type + " ,json: " + extras);
        switch (type) {
            case SYNC_GET_SENDER_ID:
                JSONObject json = new JSONObject();
                try {
                    json.put("sender_id", FirebaseApp.getInstance().getOptions().getGcmSenderId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json.toString();
        }
        return null;
    }

    private void commitEvent(String extras) {
        //这里接到的是最终业务上行的event name，暂未过滤。
        //eg: ej_purchase
        JSONObject lua = toJson(extras);
        // Returns "" when event_name is absent, which the check below rejects.
        String eventName = lua.optString(LUA_KEY_EVENT_NAME);
        JSONObject eParams = lua.optJSONObject(LUA_KEY_PARAMS);
        if (TextUtils.isEmpty(eventName)) {
            LogUtil.e(tag, "commitEvent failed, event_name is empty!");
            return;
        }
        try {
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getAppContext());
            }

            boolean isPurchase = false;
            if ("ej_purchase".equals(eventName)) {
                isPurchase = true;
            }

            Bundle bd = new Bundle();
            final StringBuilder sb = new StringBuilder();
            // Every parameter is stored as a string, so {"level":5} becomes "5". The one exception
            // is "value" on ej_purchase, which is stored as a double when it parses.
            if (null != eParams && eParams.length() > 0) {
                Iterator<String> keys = eParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (isPurchase && "value".equals(key)) {
                        // A number or numeric string such as "9.99" yields 9.99. A non-numeric
                        // string such as "abc" yields NaN, which sends the value down the string
                        // branch.
                        double valDouble = eParams.optDouble(key, Double.NaN);
                        Object rawInput = eParams.opt(key);
                        if (!Double.isNaN(valDouble)) {
                            LogUtil.d(tag, "ej_purchase set double value");
                            bd.putDouble(key, valDouble);
                            sb.append(key).append(':').append(valDouble);
                        } else {
                            LogUtil.w(tag, "ej_purchase 'value' is invalid or non-numeric (raw_value=" + rawInput + "), storing as string.");
                            String stringVal = eParams.optString(key, "");
                            bd.putString(key, stringVal);
                            sb.append(key).append("(as_string):").append(stringVal);
                        }
                    } else {
                        String value = eParams.optString(key, "");
                        bd.putString(key, value);
                        sb.append(key).append(':').append(value);
                    }
                    // The builder only feeds the log line below; Firebase receives the Bundle.
                    if (keys.hasNext()) {
                        sb.append(',');
                    }
                }
            }
            LogUtil.i(tag, "commit event:" + eventName + ", params:" + sb.toString());
            // 这里 打点上去就行！
            mFirebaseAnalytics.logEvent(eventName, bd);
        } catch (Exception e) {
            LogUtil.e(tag, "commitEvent failed, call firebase logEvent with exception:" + e.getMessage());
        }
    }

    /**
     * Null, empty or unparseable input yields an empty object, so callers fall back to their opt
     * defaults. For example, bad JSON for CAST_SET_CONSENT leads to setConsent with an empty map.
     */
    private static JSONObject toJson(String plat) {
        JSONObject data = new JSONObject();
        if (!TextUtils.isEmpty(plat)) {
            try {
                data = new JSONObject(plat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    public void jsonCast(String type, String extras, byte[] bytes) {
        LogUtil.i(tag, "jsonCast: " + type + " ,json: " + extras);
        switch (type) {
            case CAST_SET_LIMIT_DATA_USAGE:
                JSONObject ldu = toJson(extras);
                boolean enable = ldu.optBoolean("enable_ldu", false);
                enableLDU(enable);
                break;
            case CAST_SET_CONSENT:
                JSONObject consentMode = toJson(extras);
                setConsentMode(consentMode);
                break;
            case CAST_INIT:
                setInit(extras);
                break;
            case CAST_LUA_INIT_FINISH:
                onLuaInitFinish();
                break;
            case CAST_COMMIT_EVENT:
                commitEvent(extras);
                break;
        }
    }

    /**
     * Used both by CAST_SET_CONSENT and by setInit when consent_mode is present.
     */
    private void setConsentMode(JSONObject consentMode) {
        LogUtil.d(tag, "set consent mode:" + consentMode);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getAppContext());
        }
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // Keys are upper-cased and mapped onto ConsentType by name; for example {"ad_storage":
        // false} becomes AD_STORAGE -> DENIED. A name that is not a ConsentType is logged and
        // skipped. A non-boolean value counts as granted.
        Iterator<String> keys = consentMode.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean value = consentMode.optBoolean(key, true);
            FirebaseAnalytics.ConsentType consentType;
            try {
                consentType = FirebaseAnalytics.ConsentType.valueOf(key.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                LogUtil.w(tag, "unknown consent type:" + key);
                continue;
            }
            consentMap.put(
                    consentType,
                    value ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED
            );
        }
        // Only the types listed in the input are passed; any type not listed is left as it was.
        mFirebaseAnalytics.setConsent(consentMap);
    }

    /**
     * true turns analytics collection off and sets allow_personalized_ads to "false"; false turns
     * collection back on and sets it to "true".
     */
    private void enableLDU(boolean enable) {
        LogUtil.d(tag, "enable LDU:" + enable);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getAppContext());
        }
        if (enable) {
            // don't collect user data
            mFirebaseAnalytics.setUserProperty("allow_personalized_ads", "false");
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        } else {
            // 设置回collect user data
            mFirebaseAnalytics.setUserProperty("allow_personalized_ads", "true");
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }

    /**
     * Synchronized so that checking and setting hasUploadEventStarup happen as one step. It is
     * called from setInit and from each request's completion path, and it does not need CAST_INIT
     * to have run.
     */
    synchronized private void tryUploadEventStarup() {
        // 启动事件上报
        if (hasGetToken && hasGetInstanceId) {
            LogUtil.i(tag, "tryUploadEventStarup");
            if (!hasUploadEventStarup) {
                hasUploadEventStarup = true;
                Map<String, String> realExtra = new HashMap<>();
                if (!TextUtils.isEmpty(mFBToken)) {
                    realExtra.put("fb_token", mFBToken);
                }
                if (!TextUtils.isEmpty(mFBInstanceId)) {
                    realExtra.put("fb_instance_id", mFBInstanceId);
                }

                jfUploadEvent(JF_EVENT_SDK_STARTUP_3RD, "init", realExtra);
            }
        } else {
            LogUtil.i(tag, "token or instance id did not init, hasGetToken:" + hasGetToken + ",hasGetInstanceId:" + hasGetInstanceId);
        }
    }

    /**
     * reason is the exception message from setInit and may be null.
     */
    private void uploadInitFailEvent(String reason) {
        Map<String, String> realExtra = new HashMap<>();
        realExtra.put("error_message", reason);
        LogUtil.i(tag, "upload init fail event ");
        jfUploadEvent(JF_EVENT_SDK_STARTUP_3RD, "init_fail", realExtra);
    }

    private static final String JF_EVENT_SDK_STARTUP_3RD = "sdk.startup.3rd";

    /**
     * Adds channel, vendor and version to the caller's map, replacing any entries with those keys.
     * Throwable is caught so a reporting error never reaches the caller.
     */
    private void jfUploadEvent(String eventName, String action, Map<String, String> realExtra) {
        try {
            LogUtil.i(tag, "上报经分事件 event=" + eventName);
            Map<String, String> extra = realExtra == null ? new HashMap<String, String>() : realExtra;
            extra.put("channel", "firebase");
            extra.put("vendor", CHANNEL);
            extra.put("version", "33.15.0.7");
            JFUtil.uploadEvent(eventName, action, extra);
        } catch (Throwable e) {
            LogUtil.e(tag, "jfUploadEvent e=" + e.getMessage());
        }
    }
}
