/*
 * Connects a script layer to the gamesec DataCollector. vendorInit builds and starts the
 * collector, handing it this object as uploader and data loader, and then starts a privacy-info
 * fetch. jsonCast stores the script's init and update data in fields, and query answers key
 * lookups from those fields, falling back to the raw cast JSON. The privacy map (mWUAInfo) is
 * filled asynchronously and read by sync calls, async calls and broadcast replies. Broadcast
 * requests arrive through onBroadcastReceiver and are answered through BroadcastManager.
 */
package com.torbenix.unisdk.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.EjoySysinfo;
import com.torbenix.fenvevio.broadcast.BroadcastManager;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.UIHandler;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.gamesec.DataCollector;
import com.gamesec.GameDataLoader;
import com.gamesec.IFCProcessListener;
import com.gamesec.IWUAInfoInitListener;
import com.gamesec.Uploader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Uploader and GameDataLoader, and the same instance is passed to the DataCollector
 * builder, so it serves as the collector's counterpart for key lookups through query.
 */
public class VendorSDK extends SDKProxyBase implements Uploader, GameDataLoader {
    private static final String TAG = "security";
    /**
     * Call types matched against the callType argument of jsonCast, jsonSyncCall and
     * jsonAsyncCall.
     */
    private static final String LUA_CAST_INIT = "CAST_SECURITY_INIT_DATA";
    private static final String LUA_CAST_UPDATE_VANGUARD_CONFIG = "CAST_UPDATE_VANGUARD_CONFIG";
    private static final String LUA_CAST_UPDATE_DATA = "CAST_UPDATE_DATA";
    private static final String SYNC_GET_MW = "SYNC_GET_MW";
    private static final String ASYNC_GET_WATERMARK_INFO = "ASYNC_GET_WATERMARK_INFO";
    private static final String SYNC_GET_PRIVACY_INFO = "SYNC_GET_PRIVACY_INFO";
    private static final String ASYNC_GET_PRIVACY_INFO = "ASYNC_GET_PRIVACY_INFO";
    private static final String IS_SUPPORT_GET_PRIVACY_INFO = "IS_SUPPORT_GET_PRIVACY_INFO";

    /**
     * Event names passed to mDataCollector.OnEvent only after the matching cast has stored its
     * data, so lookups made during the event already see the new values.
     */
    private static final String EVENT_INTI = "init";
    private static final String EVENT_VANGUARD_CONFIG = "vanguard_config";
    private static final String EVENT_UPDATE = "update";

    //sdkconfig.json
    String KEY_SDK_CONFIG_PUBLISH_AREA = "publish_area";

    /**
     * Keys read from the cast JSON. They differ from the ENV_PARAM_KEY names, for example
     * "game_version" here and "gameversion" in query.
     */
    private static final String LUA_KEY_UID = "uid";
    private static final String LUA_KEY_REGION = "region";
    private static final String LUA_KEY_EXTRA_PARAMS = "extra_params";
    private static final String LUA_KEY_GAME_VERSION = "game_version";
    private static final String LUA_KEY_GAMEID = "gameid";
    private static final String LUA_KEY_PRODUCT = "product";

    /**
     * Reflective handles, looked up on the first commitEvent call and reused. A failed lookup
     * leaves the handle null, so the next call tries again.
     */
    private Method commitEventMethodForMap;
    private Method commitEventMethodForString;

    /**
     * Static cache of the parsed asset config, shared by every instance. It stays null while
     * loading fails, so each call retries.
     */
    private static JSONObject sConfigJsonObj; //unisdk/sdkconfig.json

    /**
     * Replaced by each getMW callback and read by jsonSyncCall, the broadcast replies and the
     * privacy listeners. It is empty until the first callback arrives.
     */
    private Map<String, String> mWUAInfo = new ConcurrentHashMap<>();
    private String mProduct;
    private String mRegion;
    private String mUid;
    private String mGameId;
    private String mGameVersion;
    private String mExtraParams;
    /**
     * The last raw JSON from each cast type, kept for the queryFromData fallback.
     */
    private JSONObject mInitData;
    private JSONObject mUpdateData;
    private DataCollector mDataCollector;
    private Context mContext;
    /**
     * Holds the listeners of the fetch in progress and also marks that a fetch is in progress: a
     * non-empty set means one is running. Every access synchronizes on the set itself.
     */
    private Set<OnGetPrivacyInfoListener> mPrivacyListeners = new HashSet<>();
    private boolean mDebugFlag;
    /**
     * Channel values are cached with separate flags, so a null or empty result from DeviceInfoUtil
     * is cached as well.
     */
    private String mChannelID = "";
    private boolean mCacheChannelID = false;
    private String mSubChannelID = "";
    private boolean mCacheSubChannelID = false;
    /**
     * The whole cast string, stored without parsing.
     */
    private String mVanguardConfig;
    private SDKDelegate mSDKDelegate;

    /**
     * Keys that query handles directly. Any other key is answered only from the raw cast data.
     */
    private interface ENV_PARAM_KEY {
        String KEY_CHANNEL_ID = "channelId";
        String KEY_SUB_CHANNEL_ID = "subCh";
        String KEY_GAME_VERSION = "gameversion";
        String KEY_VANGUARD_CONFIG = "vanguardConfig";
        String KEY_UTDID = "utdid";
        String KEY_USER_ID = "userid";
        String KEY_GAMEID = "gameid";
        String KEY_REGION = "region";
        String KEY_EXTRA_CONFIG = "extra_config";
        String KEY_PRODUCT = "product";
    }

    /**
     * Receives the live mWUAInfo map itself, so a listener sees any later changes to it.
     */
    private interface OnGetPrivacyInfoListener {
        void onGetPrivacyInfoSucc(Map<String, String> wuaInfo);
    }

    /**
     * Reads the region flags, creates and starts the collector, reports success, and then
     * prefetches privacy info whose result is only logged.
     */
    @Override
    protected void vendorInit(Activity activity, JSONObject jsonObject, InitListener callback, SDKDelegate sdkDelegate){
        boolean oversea = jsonObject.optBoolean("oversea", false);

        // A publish_area of "cn" in any letter case keeps the flag from the init JSON. Any other
        // non-empty value forces oversea to true. An empty or missing value keeps the init value,
        // so this step can only turn the flag on.
        String publishArea = loadJSONFromAsset(getAppContext()).optString(KEY_SDK_CONFIG_PUBLISH_AREA, "");
        if (!TextUtils.isEmpty(publishArea) && !publishArea.equalsIgnoreCase("cn")) {
            oversea = true;
        }
        Log.i("sg", "init publishArea:" + publishArea + ", oversea:" + oversea);
        mDebugFlag = jsonObject.optBoolean("debug", false);
        LogUtil.i("sg oversea mytest: " + oversea + "debugFlag:" + mDebugFlag);

        mSDKDelegate = sdkDelegate;
        mDataCollector = new DataCollector.DataCollectBuilder(getAppContext(), this).dataLoader(this).setOversean(oversea).build();
        mDataCollector.start();
        // Success is reported right after start, without waiting for the privacy fetch.
        onVendorInitSuccess();
        loadJSONFromAsset(getAppContext());

        LogUtil.i(getSDKName(), "DataCollector.getMW");
        // Starts the first fetch early so that mWUAInfo is usually filled before script code asks
        // for it.
        getPrivacyInfo(activity, new OnGetPrivacyInfoListener() {
            @Override
            public void onGetPrivacyInfoSucc(Map<String, String> wuaInfo) {
                LogUtil.d("security", "vendorInit onGetPrivacyInfoSucc:"+wuaInfo.size());
            }
        });
    }

    /**
     * Merges concurrent requests into one fetch. Request A finds the set empty, adds itself and
     * starts getMW plus a 5 s timeout. Request B arrives before either fires, joins the set and
     * returns. Whichever of the two fires first notifies both A and B. If getMW takes longer than
     * 5 s, the listeners receive whatever map is cached at that moment, possibly an empty one, and
     * the late callback only refreshes mWUAInfo.
     */
    private void getPrivacyInfo(Activity activity, final OnGetPrivacyInfoListener callback) {
        // The flags are per request. isTimeOut only changes the log line, and notified keeps the
        // two triggers from delivering twice.
        final AtomicBoolean isTimeOut = new AtomicBoolean(false);
        final AtomicBoolean notified = new AtomicBoolean(false);
        synchronized (mPrivacyListeners) {
            if (mPrivacyListeners.size() > 0) {
                //说明已请求Security数据
                LogUtil.d(TAG, "getPrivacyInfo already processing now wait");
                mPrivacyListeners.add(callback);
                return;
            }
            mPrivacyListeners.add(callback);
            isTimeOut.set(false);
        }
        // Runs twice per request: from the getMW callback and from the 5 s timeout. Whichever
        // comes first notifies and clears the set; the later run sees this request already
        // notified and returns, leaving any newer request's listeners alone.
        final Runnable notifyListenersRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (mPrivacyListeners) {
                    if (notified.getAndSet(true)) {
                        LogUtil.d(TAG, "notifyListenersRunnable skip, already notified");
                        return;
                    }
                    if (mPrivacyListeners.size() == 0) {
                        LogUtil.d(TAG, "notifyListenersRunnable skip, size is 0");
                        return;
                    }
                    LogUtil.w(TAG, "getPrivacyInfo notify lua, is timeout:"+ isTimeOut.get());
                    // Every waiting listener gets the same map while the lock is held. Clearing
                    // the set afterwards lets the next call start a new fetch.
                    for (Iterator<OnGetPrivacyInfoListener> iterator = mPrivacyListeners.iterator(); iterator.hasNext(); ) {
                        OnGetPrivacyInfoListener listener = iterator.next();
                        listener.onGetPrivacyInfoSucc(mWUAInfo);
                    }
                    mPrivacyListeners.clear();
                }
            }
        };
        // The utdid is put first and the collector's entries after it, so an "x-utdid" key in
        // hashMap overrides the local value.
        DataCollector.getMW(activity, new IWUAInfoInitListener() {
            @Override
            public void onWUAInfoInitFinished(HashMap<String, String> hashMap) {
                LogUtil.d(getSDKName(), "onWUAInfoInitFinished hashMap=" + hashMap);
                mWUAInfo.clear();
                mWUAInfo.put("x-utdid", EjoySysinfo.getUtdid());
                mWUAInfo.putAll(hashMap);
                isTimeOut.set(false);
                LogUtil.w(TAG, "getPrivacyInfo succ, now notify");
                notifyListenersRunnable.run();
            }
        });
        // After 5000 ms the waiting listeners are notified even if getMW has not answered.
        UIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isTimeOut.set(true);
                notifyListenersRunnable.run();
            }
        }, 5 * 1000);
    }

    /**
     * Malformed or empty JSON becomes an empty object through toJson. Before vendorInit,
     * mDataCollector is null: the fields are still stored, the OnEvent call throws, and the catch
     * swallows the error.
     */
    @Override
    public void jsonCast(String callType, String jsonString, byte[] data) {
        try {
            LogUtil.i(getSDKName(), "jsonCast callType:" + callType + ", json:" + jsonString);
            JSONObject json = toJson(jsonString);
            if (LUA_CAST_UPDATE_DATA.equals(callType)) {
                //初始化所有必要的业务层参数, 还有动态变化的参数
                mUpdateData = json;
                // updateData overwrites only non-empty values. The full object is also kept in
                // mUpdateData for lookups by other keys.
                updateData(json);
                mDataCollector.OnEvent(EVENT_UPDATE);
            } else if (LUA_CAST_INIT.equals(callType)) {
                //初始化所有初始化时不变的数据
                mInitData = json;
                // optString returns "" for a missing key, so an init cast replaces all five
                // fields, even with empty strings.
                mGameVersion = json.optString(LUA_KEY_GAME_VERSION);
                mRegion = json.optString(LUA_KEY_REGION);
                mGameId = json.optString(LUA_KEY_GAMEID);
                mProduct = json.optString(LUA_KEY_PRODUCT);
                mExtraParams = json.optString(LUA_KEY_EXTRA_PARAMS);
                mDataCollector.OnEvent(EVENT_INTI);
            } else if (LUA_CAST_UPDATE_VANGUARD_CONFIG.equals(callType)) {
                mVanguardConfig = jsonString;
                mDataCollector.OnEvent(EVENT_VANGUARD_CONFIG);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * On success the reply is {"code":0,"result":true,"body":data}. With result false and errno
     * 403 the body becomes an error object holding error_code 403, error_msg and the failing data
     * under fail_data. A failure while building the error object still lets the outer envelope be
     * sent.
     */
    private void onAsyncCallback(int cbID, boolean result, JSONObject data, int errno, String msg) {
        LogUtil.d(TAG, "onAsyncCallback, result:"+result+", data:"+data+", code:"+errno+", msg:"+msg);
        JSONObject error = new JSONObject();
        try {
            error.put("error_code", errno);
            error.put("error_msg", msg);
            error.put("fail_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("code", errno);
            object.put("result", result);
            object.put("body", result?data:error);
            LogUtil.d(TAG, "onAsyncCallback, "+object.toString());
            mSDKDelegate.onAsyncCallResult(getSDKName(), cbID, object.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty map gives {}. Otherwise each entry is copied as a string, so the JSON is a
     * snapshot taken at call time.
     */
    private JSONObject map2Json(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map == null || map.size() == 0) {
            return json;
        }
        for (String key : map.keySet()) {
            JsonUtil.putString(json, key, map.get(key));
        }
        return json;
    }

    /**
     * Privacy requests reply through the merged fetch, always as a success with code 0, even when
     * the timeout triggered the reply. Every other call type is forwarded to
     * DataCollector.unifiedAsyncCall.
     */
    @Override
    public void jsonAsyncCall(String callType, final int cbID, String json, byte[] varint) {
        toJson(json);
        LogUtil.d(getSDKName(), "jsonAsyncCall received, cbID:" + cbID + ", callType:" + callType + ", json:" + json);
        switch (callType) {
            case ASYNC_GET_PRIVACY_INFO:
                getPrivacyInfo(getActivity(), new OnGetPrivacyInfoListener() {
                    @Override
                    public void onGetPrivacyInfoSucc(Map<String, String> wuaInfo) {
                        JSONObject ret = map2Json(wuaInfo);
                        onAsyncCallback(cbID, true, ret, 0, null);
                    }
                });
                break;
            default:
                LogUtil.d(getSDKName(), "callType:" + callType + ", json:" + json);
                DataCollector.unifiedAsyncCall(getActivity(), callType, json, new DataCollector.CallBackListener() {
                    @Override
                    public void onCallback(String type, Object result, byte[] data, int errNo) {
                        LogUtil.d(TAG, "type:" + type + " errNo:" + errNo);
                        // A result that is not a JSONObject produces no reply at all, so that cbID
                        // is never answered.
                        if (result instanceof JSONObject) {
                            LogUtil.d(TAG, "result:" + result);
                            // Only 200 counts as success, and it is reported as code 0. Any other
                            // errNo is passed on as the failure code.
                            if (errNo == 200) {
                                onAsyncCallback(cbID, true, (JSONObject) result, 0, null);
                            } else {
                                onAsyncCallback(cbID, false, (JSONObject) result, errNo, null);
                            }
                        }
                    }
                }, null);
                break;
        }
    }

    /**
     * Wraps a single value, for example true becomes {"value":true}.
     */
    private static JSONObject toResultJson(Object value) {
        JSONObject result = new JSONObject();
        try {
            result.put("value", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An unknown call type, or any throwable raised here, falls through to the base class.
     */
    @Override
    public String jsonSyncCall(String callType, String json, byte[] varint) {
        try {
            toJson(json);
            LogUtil.d(getSDKName(), "jsonSyncCall received, callType:" + callType + ", json:" + json);
            switch (callType) {
                case SYNC_GET_MW:
                    // Reads the collector's data synchronously. The utdid is put after the
                    // collector's entries, so here the local utdid wins, which is the reverse of
                    // the order in the getMW callback.
                    HashMap<String, String> map = DataCollector.getSecDataSync();
                    map.put("x-utdid", EjoySysinfo.getUtdid());
                    return map2Json(map).toString();
                case SYNC_GET_PRIVACY_INFO:
                    // Returns the cached map, which is {} until the first getMW callback.
                    return map2Json(mWUAInfo).toString();
                case IS_SUPPORT_GET_PRIVACY_INFO:
                    return toResultJson(true).toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.jsonSyncCall(callType, json, varint);
    }

    /**
     * Dispatches on the "function" extra. Intents without extras, or with other function names,
     * are ignored.
     */
    @Override
    public void onBroadcastReceiver(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                LogUtil.i(getSDKName(), "onBroadcastReceiver bundle=" + bundle);
                final String callType = bundle.getString("function");
                if ("GET_WUAINFO".equals(callType)) {
                    getWUAInfoFromBroadcastReceiver(bundle);
                } else if ("ON_FC_PROCESS".equals(callType)) {
                    onFCProcessFromBroadcastReceiver(bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * callback_id is echoed back unchanged (getInt gives 0 when it is absent) so the requester can
     * match the reply.
     */
    private void getWUAInfoFromBroadcastReceiver(Bundle bundle) {
        final Bundle execBundle = new Bundle();
        execBundle.putString("function", "GET_WUAINFO_RESULT");
        execBundle.putString("mWUAInfo", map2Json(mWUAInfo).toString());
        int callback_id = bundle.getInt("callback_id");
        execBundle.putInt("callback_id", callback_id);
        BroadcastManager.getInstance().sendBroadcast("", execBundle);
    }

    /**
     * Content defaults to "{}". If converting it to a map fails, null is passed to onFCProcess.
     * execBundle is final so the action callback can fill it in and send it.
     */
    private void onFCProcessFromBroadcastReceiver(Bundle bundle) {
        int respCode = bundle.getInt("respCode");
        String content = bundle.getString("content", "{}");
        JSONObject jsonObject = JsonUtil.toJSONObject(content);
        Map mapContent = null;
        try {
            mapContent = JsonUtil.toMap(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.i(getSDKName(), "DataCollector.onFCProcess respCode=" + respCode + " mapContent=" + mapContent);
        final Bundle execBundle = new Bundle();
        execBundle.putString("function", "ON_FC_PROCESS_RESULT");
        int callback_id = bundle.getInt("callback_id");
        execBundle.putInt("callback_id", callback_id);
        boolean sessionExpire = DataCollector.onFCProcess(respCode, (HashMap)mapContent, DataCollector.WUA_RESPONSE_TYPE.KVO, new IFCProcessListener() {
            @Override
            public void onFCProcessOrNotPreAction(long sessionId, boolean hasUI) {
                LogUtil.i(getSDKName(), "onFCProcessOrNotPreAction sessionId="+sessionId+" hasUI="+hasUI);
            }

            @Override
            public void onFCProcessOrNotOnAction(long sessionId, DataCollector.WUA_RESPONSE_FCMainAction mainAction, long subAction, HashMap hashMap) {
                LogUtil.i(getSDKName(), "onFCProcessOrNotOnAction sessionId="+sessionId+" mainAction="+mainAction+
                " subAction="+subAction+" actionInfo="+hashMap);
                execBundle.putLong("sessionId", sessionId);
                // The action is sent both as its ordinal and, under "result", as its string form.
                execBundle.putInt("mainAction", mainAction.ordinal());
                execBundle.putLong("subAction", subAction);
                String result = String.valueOf(mainAction);
                execBundle.putString("result", result);
                BroadcastManager.getInstance().sendBroadcast("", execBundle);
            }
        });
        // When onFCProcess returns false, the same bundle is sent with result "PASSED".
        if (!sessionExpire) {
            execBundle.putString("result", "PASSED");
            BroadcastManager.getInstance().sendBroadcast("", execBundle);
        }
    }

    /**
     * Empty values never clear earlier ones. For example, an update of {"uid":"42"} sets mUid and
     * keeps the region from init. Game version, game id and product are not changed here, although
     * queryFromData can still read them from mUpdateData.
     */
    private void updateData(JSONObject json) {
        String uid = json.optString(LUA_KEY_UID);
        String region = json.optString(LUA_KEY_REGION);
        String extraParams = json.optString(LUA_KEY_EXTRA_PARAMS);
        if (!TextUtils.isEmpty(uid)) {
            mUid = uid;
        }
        if (!TextUtils.isEmpty(region)) {
            mRegion = region;
        }
        if (!TextUtils.isEmpty(extraParams)) {
            mExtraParams = extraParams;
        }
        LogUtil.i(getSDKName(), "updateData now, params: "+json.toString());
    }

    /**
     * The method is invoked with a null receiver, so the target must be static. Every failure,
     * including exceptions thrown by the target and wrapped in InvocationTargetException, is
     * logged and swallowed.
     */
    @Override
    public void commitEvent(String eventName, Map<String, Object> map, boolean crucial) {
        try {
            // Forwarded by reflection to com.torbenix.unisdk.jf.VendorSDK#commitEvent
            if (commitEventMethodForMap == null) {
                commitEventMethodForMap = Class.forName("com.torbenix.unisdk.jf.VendorSDK")
                        .getMethod("commitEvent", String.class, Map.class, boolean.class);
            }
            commitEventMethodForMap.invoke(null, eventName, map, crucial);
        } catch (ClassNotFoundException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf vendor not found!");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod not found!");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (Throwable e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        }
    }

    /**
     * Same forwarding as the Map overload, using a separately cached handle for the String
     * signature.
     */
    @Override
    public void commitEvent(String eventName, String content, boolean crucial) {
        try {
            // Forwarded by reflection to com.torbenix.unisdk.jf.VendorSDK#commitEvent
            if (commitEventMethodForString == null) {
                commitEventMethodForString = Class.forName("com.torbenix.unisdk.jf.VendorSDK")
                        .getMethod("commitEvent", String.class, String.class, boolean.class);
            }
            commitEventMethodForString.invoke(null, eventName, content, crucial);
        } catch (ClassNotFoundException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf vendor not found!");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod not found!");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        } catch (Throwable e) {
            LogUtil.e(getSDKName(), "commitEvent failed, jf commitEvent mothod invoke err!");
            e.printStackTrace();
        }
    }

    /**
     * Update data takes precedence over init data. optString with a null fallback returns null for
     * a missing key, so the lookup can fall through to the init data.
     */
    private String queryFromData(String key) {
        String value = null;
        if (mUpdateData != null) {
            value = mUpdateData.optString(key, null);
        }
        if (value == null && mInitData != null) {
            value = mInitData.optString(key, null);
        }
        return value;
    }

    /**
     * Looks up each known key in its field. If the result is null, the raw cast data is searched
     * under the same key name.
     */
    @Override
    public String query(String key) {
        String value;
        if (ENV_PARAM_KEY.KEY_CHANNEL_ID.equals(key)) {
            // Once cached, the value is returned as is, including any ".debug" suffix, so later
            // changes to mDebugFlag have no effect.
            if (mCacheChannelID) {
                return mChannelID;
            }
            String channelId = DeviceInfoUtil.getDSChannelId(getAppContext());
            if (mDebugFlag)
            {
                // In debug mode, "abc" becomes "abc.debug", and a null or empty id becomes
                // ".debug".
                if (channelId == null || channelId.isEmpty()) {
                    channelId = ".debug";
                } else {
                    channelId += ".debug";
                }
            }
            mChannelID = channelId;
            mCacheChannelID = true;
            value = channelId;
        } else if (ENV_PARAM_KEY.KEY_SUB_CHANNEL_ID.equals(key)) {
            if (mCacheSubChannelID) {
                return mSubChannelID;
            }
            String subChannelID = DeviceInfoUtil.getDSSubChannelId(getAppContext());
            mSubChannelID = subChannelID;
            mCacheSubChannelID = true;
            value = subChannelID;
        } else if (ENV_PARAM_KEY.KEY_GAME_VERSION.equals(key)) {
            value = mGameVersion;
        } else if (ENV_PARAM_KEY.KEY_UTDID.equals(key)) {
            value = EjoySysinfo.getUtdid();
        } else if (ENV_PARAM_KEY.KEY_USER_ID.equals(key)) {
            // mUid stays null until an update cast sets it, so before that the lookup falls back
            // to a "userid" key in the raw data.
            value = mUid;
        } else if (ENV_PARAM_KEY.KEY_GAMEID.equals(key)) {
            if (!TextUtils.isEmpty(mGameId)) {
              value = mGameId;
            } else {
              // With no game id from the init cast, the asset config's "game_id" is used. A
              // missing entry there gives "".
              value = loadJSONFromAsset(getAppContext()).optString("game_id");
            }
        } else if (ENV_PARAM_KEY.KEY_PRODUCT.equals(key)) {
            value = mProduct;
        } else if (ENV_PARAM_KEY.KEY_REGION.equals(key)) {
            value = mRegion;
        } else if (ENV_PARAM_KEY.KEY_VANGUARD_CONFIG.equals(key)) {
            value = mVanguardConfig;
        } else if (ENV_PARAM_KEY.KEY_EXTRA_CONFIG.equals(key)) {
            value = mExtraParams;
        } else {
            value = null;
        }
        // Fall back to the raw data cast from Lua
        return value == null ? queryFromData(key) : value;
    }


    /**
     * Null, empty or unparsable input gives an empty object, never null. Parse errors are only
     * printed.
     */
    private static JSONObject toJson(String json) {
        JSONObject ret = new JSONObject();
        if (TextUtils.isEmpty(json)) {
            return ret;
        }
        try {
            ret = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Reads the asset once, using available() as the buffer size and readFully to fill it. On
     * failure the cache stays null, so the next call retries.
     */
    private static JSONObject loadJSONFromAsset(Context context) {
        if (null == sConfigJsonObj) {
            String json;
            try {
                InputStream is = context.getAssets().open("unisdk/sdkconfig.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                new java.io.DataInputStream(is).readFully(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                sConfigJsonObj = new JSONObject(json);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each failed load returns a new empty object, so callers can use optString without a null
        // check.
        if (null == sConfigJsonObj)
            return new JSONObject();

        return sConfigJsonObj;
    }


    @Override
    public String getSDKVersionName() {
        return "2.10.35";
    }

    /**
     * Also serves as the log tag and as the source name in async results.
     */
    @Override
    public String getSDKName() {
        return "SECURITY";
    }
}
