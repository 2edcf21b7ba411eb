/*
 * Loads vendor SDK adapters listed in an asset JSON config, starts them, and fans app calls out to
 * them through one shared instance. init reads the "sdks" array and instantiates each listed class
 * by reflection into proxies, keyed by the adapter's own name. It records each entry's config and
 * a call id in vendorCfgs, re-applies any stored auth, pay and exit listeners, and replays queued
 * lifecycle calls. It then starts every adapter and collects their results in proxyInited until
 * one aggregate result goes to the caller's InitListener. Lifecycle calls made before any adapter
 * is loaded are queued by name, and per-SDK methods forward to one adapter by name. Activity
 * request codes are tagged with a call id so the result can be decoded.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKProxy {

    private static String TAG = "UniSDK";

    private static SDKProxy _sdkProxy;
    /**
     * Name passed as the sdk argument for aggregate init results, as opposed to a single adapter's
     * name.
     */
    private static final String CHANNEL_ALL = "ALL";
    /**
     * First call id; entries that reach the id step take consecutive ids from here, and
     * startActivityForResult multiplies the id by 10, so tagged request codes start at 26060.
     */
    private static int SDKCallIdBase = 2606;

    /**
     * Lazily creates the single instance on first call; all state below lives on it, so every
     * caller shares the loaded adapters and listeners.
     */
    public static SDKProxy getInstance() {
        if (null == _sdkProxy) {
            _sdkProxy = new SDKProxy();
        }
        return _sdkProxy;
    }

    /**
     * Pairs one entry of the "sdks" array with the call id that tags its activity requests; stored
     * in vendorCfgs.
     */
    private class ProxyCfg {
        public JSONObject sdkCfg;
        public int callId;

        public ProxyCfg(JSONObject sdkCfg, int callId) {
            this.sdkCfg = sdkCfg;
            this.callId = callId;
        }
    }

    private boolean initCalled = false;
    private InitListener sdkListener;
    /**
     * Lifecycle calls that arrived while no adapter was loaded, keyed by method name; a repeat
     * call overwrites the earlier entry, and only onNewIntent stores data, its Intent under
     * "intent".
     */
    private Map<String,Bundle> mPendingLifecycleStates = new HashMap<>();
    /**
     * Records each adapter's own init report in proxyInited and lets checkInitedResult decide when
     * to report the aggregate; the sdk string an adapter reports must be its proxies key, since
     * the size comparison there and the lookup in onInitFailure rely on it.
     */
    private InitListener checkInitResultListener = new InitListener() {

        @Override
        public void onInitSuccess(String sdk) {
            Log.d(TAG,"init succ: " + sdk);
            proxyInited.put(sdk, true);
            checkInitedResult();
        }

        @Override
        public void onInitFailure(String sdk, String message) {
            proxyInited.put(sdk, false);
            String s = proxies.get(sdk).getClass().getSimpleName();
            Log.d(TAG,"init failed " + s);
            checkInitedResult();
        }
    };

    /**
     * Loaded adapters keyed by getSDKName(); the lifecycle methods test whether this is empty to
     * decide whether to queue.
     */
    private HashMap<String, SDKProxyInterface> proxies = new HashMap<>();
    /**
     * Config and call id for every non-skipped entry, including entries with no class; keyed like
     * proxies when a class loaded, otherwise by the entry's "name".
     */
    private HashMap<String, ProxyCfg> vendorCfgs = new HashMap<>();
    /**
     * Latest init result per adapter; an adapter absent here has not reported yet.
     */
    private HashMap<String, Boolean> proxyInited = new HashMap<>();

    /**
     * Kept so init can hand these listeners to adapters that load after the setter ran.
     */
    private AuthListener mAuthListener;
    private PayListener mPayListener;
    private ExitListener mExitListener;

    private SDKProxy() {
    }

    /**
     * 初始化sdk
     */
    public void init(final Activity context, InitListener listener, SDKDelegate delegate) {
        Log.d(TAG,"init start");

        sdkListener = listener;
        // A repeat call after the config has loaded does not reload it; it waits on or retries only
        // the vendors that did not succeed. sdkListener is replaced first, so the newest listener
        // gets the result.
        if (initCalled && null != _sdkConfig) {
            recheckInit(context, delegate);
            return;
        }
        // Set before the load, so if the config is missing, _sdkConfig stays null and the next
        // init call loads again instead of rechecking.
        initCalled = true;

        _sdkConfig = loadSDKConfig(context.getAssets(), SdkConfigPath);
        if (null == _sdkConfig) {
            listener.onInitFailure(CHANNEL_ALL,"SDKConfigFile not Found");
            return;
        }

        JSONObject sdkConfig;
        JSONArray sdks = _sdkConfig.optJSONArray("sdks");
        // With entries [fenvevio, A, B], A gets 2606 and B gets 2607; skipped entries take no id.
        int callId = SDKCallIdBase;
        Set<String> sdkSet = new HashSet<>();
        ClassLoader cl = context.getClassLoader();
        try {
            int sdkCount = sdks != null ? sdks.length() : 0;
            for (int i = 0; i < sdkCount; i++) {
                sdkConfig = sdks.getJSONObject(i);
                String sdkName = sdkConfig.optString("name");
                // These entries are not loaded as proxies here and take no call id; the fenvevio
                // entry is read separately by getFenvevioObj.
                if("fenvevio".equals(sdkName) || "unitysdk".equals(sdkName) || "hpatchz".equals(sdkName)){
                    continue;
                }
                String sdkClassName = sdkConfig.optString("class");
                Log.d(TAG,"Try to load: " + sdkClassName);
                String logBuf = "SDKClassName: " + sdkClassName;
                // An entry with an empty "class" loads no adapter but still gets a vendorCfgs
                // entry and call id below, so it shows up in getSDKByAbility and getSDKInfos and
                // is never initialised.
                if (!TextUtils.isEmpty(sdkClassName)) {
                    SDKProxyInterface proxy;
                    try {
                        // Needs a public no-argument constructor and a class implementing
                        // SDKProxyInterface; any failure reports one ALL failure and stops init,
                        // leaving the adapters loaded so far in proxies.
                        proxy = (SDKProxyInterface) cl.loadClass(sdkClassName).newInstance();
                        // The adapter's own name replaces the config name as the key for both
                        // proxies and vendorCfgs.
                        sdkName = proxy.getSDKName();
                        logBuf += "SDK: " + sdkName;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        logBuf += e.getMessage();
                        listener.onInitFailure(CHANNEL_ALL, logBuf);
                        Log.e(TAG, "try load vendor class failed, class:" + sdkClassName);
                        Log.e(TAG,"failed:" + logBuf);
                        return;
                    }
                    // Two entries whose classes report the same name abort init, since both would
                    // share one key.
                    if (sdkSet.contains(sdkName)) {
                        logBuf += "SDK: " + sdkName + " conflicted";
                        listener.onInitFailure(CHANNEL_ALL, logBuf);
                        Log.e(TAG,logBuf);
                        return;
                    }
                    proxies.put(sdkName, proxy);
                    sdkSet.add(sdkName);
                }
                vendorCfgs.put(sdkName, new ProxyCfg(sdkConfig, callId++));
                Log.d(TAG,"loaded: " + sdkClassName);
            }
        }
        catch (JSONException e) {
            listener.onInitFailure(CHANNEL_ALL, "SDKConfigFile format error");
            return;
        }

        Log.d(TAG,"loaded sdk: " + proxies.size());

        // Setters called before init stored their listener while proxies was empty; the listeners
        // are applied now, before any adapter's init runs.
        if (mAuthListener != null) {
            updateProxyAuthListeners(context, mAuthListener);
        }
        if (mPayListener != null) {
            updateProxyPayListeners(context, mPayListener);
        }
        if (mExitListener != null) {
            updateProxyExitListeners(context, mExitListener);
        }
        // Queued lifecycle calls reach the new adapters before their init; see
        // dispatchPendingLifecycleCall for the order.
        dispatchPendingLifecycleCall(context);

        // With no adapters nothing will call back, so success is reported here; this also covers
        // an absent or empty "sdks" array.
        if (proxies.size() <= 0) {
            sdkListener.onInitSuccess(CHANNEL_ALL);
            return;
        }

        SDKProxyInterface sdkProxy;
        JSONObject cfgObj;
        // HashMap order, not config order, decides the init sequence. An adapter may call back
        // inside init, and checkInitedResult still waits, because proxies is complete by now and
        // proxyInited gains one entry per report.
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            sdkProxy = k.getValue();
            // Each adapter gets only the "meta" object of its entry, or null when the entry has
            // none.
            cfgObj = vendorCfgs.get(sdkProxy.getSDKName()).sdkCfg.optJSONObject("meta");
            long ttt = System.currentTimeMillis();
            sdkProxy.init(context, cfgObj, checkInitResultListener, delegate);
            Log.d(TAG,"init sdk: " + k.getKey() + " cost=" + (System.currentTimeMillis() - ttt));
        }
    }

    /**
     * Loads the config itself when init has not run yet. Returns an empty object when there is no
     * config or no fenvevio entry, but null when that entry has no "meta" object.
     */
    public JSONObject getFenvevioObj(Context context){
        if(_sdkConfig == null) {
            // The loaded config is cached in _sdkConfig; init still loads its own copy on its
            // first call, because it checks initCalled, not this field.
            _sdkConfig = loadSDKConfig(context.getAssets(), SdkConfigPath);
        }
        if(_sdkConfig != null) {
            JSONArray sdks = _sdkConfig.optJSONArray("sdks");
            int sdkCount = sdks != null ? sdks.length() : 0;
            for (int i = 0; i < sdkCount; i++) {
                JSONObject sdkConfig = sdks.optJSONObject(i);
                if (sdkConfig != null) {
                    String sdkName = sdkConfig.optString("name");
                    if ("fenvevio".equals(sdkName)) {
                        return sdkConfig.optJSONObject("meta");
                    }
                }
            }
        }
        return new JSONObject();
    }

    public void onCreate(Activity context) {
        // Each lifecycle method here forwards to every loaded adapter or, while none is loaded,
        // records that it was called so init can replay it.
        if(proxies.size() == 0) {
            mPendingLifecycleStates.put("onCreate", Bundle.EMPTY);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onCreate(context);
        }
    }

    public void onStop(Activity context) {
        if(proxies.size() == 0) {
            mPendingLifecycleStates.put("onStop", Bundle.EMPTY);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onStop(context);
        }
    }

    public void onDestroy(Activity context) {
        if(proxies.size() == 0) {
            mPendingLifecycleStates.put("onDestroy", Bundle.EMPTY);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onDestroy(context);
        }
    }

    public void onResume(Activity context) {
        if(proxies.size() == 0) {
            mPendingLifecycleStates.put("onResume", Bundle.EMPTY);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onResume(context);
        }
    }

    public void onPause(Activity context) {
        if(proxies.size() == 0) {
            mPendingLifecycleStates.put("onPause", Bundle.EMPTY);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onPause(context);
        }
    }

    public void onStart(Activity context) {
        if(proxies.size() == 0) {
            mPendingLifecycleStates.put("onStart", Bundle.EMPTY);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onStart(context);
        }
    }

    public void onRestart(Activity context) {
        if(proxies.size() == 0) {
            mPendingLifecycleStates.put("onRestart", Bundle.EMPTY);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onRestart(context);
        }
    }

    public void onNewIntent(Activity context, Intent intent) {
        if(proxies.size() == 0) {
            // The Intent is kept in a Bundle so the replay can pass it on.
            Bundle data = new Bundle();
            data.putParcelable("intent", intent);
            mPendingLifecycleStates.put("onNewIntent", data);
            return;
        }
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onNewIntent(context, intent);
        }
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Reverses startActivityForResult's encoding: call id 2607 with request 3 gives code
        // 26073, which decodes to 2607 and 3. An untagged code such as 5 decodes to 0 and 5 and
        // matches no entry.
        int theVendorId = requestCode / 10;
        int realReq = requestCode % 10;

        // When the prefix matches a vendorCfgs entry, every adapter receives the decoded request
        // code, not only the matching one; otherwise every adapter receives the raw code.
        String proxyName = getProxyNameByCallId(theVendorId);
        if (null == proxyName) {
            for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
                SDKProxyInterface proxy = k.getValue();
                proxy.onActivityResult(context, requestCode, resultCode, data);
            }
        }
        else {
            for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
                SDKProxyInterface proxy = k.getValue();
                proxy.onActivityResult(context, realReq, resultCode, data);
            }
        }
    }

    /**
     * Unlike the calls above, this one and the next two are not queued; before init loads adapters
     * they do nothing.
     */
    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onConfigurationChanged(context, newConfig);
        }
    }

    public void onSaveInstanceState(Activity context, Bundle outState) {
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onSaveInstanceState(context, outState);
        }
    }

    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        for (Map.Entry<String,SDKProxyInterface> k : proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.onWindowFocusChanged(context, hasFocus);
        }
    }

    public void setAuthListener(Activity activity, AuthListener authListener) {
        // Stored so a later init can reapply it; for now it only reaches loaded adapters whose
        // config lists the ACCOUNT ability.
        mAuthListener = authListener;
        updateProxyAuthListeners(activity, mAuthListener);
    }

    private void updateProxyAuthListeners(Activity activity, AuthListener authListener) {
        SDKProxyInterface proxy;
        for (Map.Entry<String, SDKProxyInterface> k: proxies.entrySet()) {
            proxy = k.getValue();
            // hasAbility returns false when the entry has no "ability" array, so such an adapter
            // gets no auth listener.
            if (hasAbility(vendorCfgs.get(proxy.getSDKName()).sdkCfg, "ACCOUNT")) {
                Log.d(TAG,"setup auth Listener " + proxy.getSDKName());
                proxy.setAuthListener(activity, authListener);
            }
        }
    }

    public void setPayListener(Activity activity, PayListener payListener) {
        // Same pattern as setAuthListener, limited to adapters whose config lists the PAY ability.
        mPayListener = payListener;
        updateProxyPayListeners(activity, mPayListener);
    }

    private void updateProxyPayListeners(Activity activity, PayListener payListener) {
        SDKProxyInterface proxy;
        for (Map.Entry<String, SDKProxyInterface> k: proxies.entrySet()) {
            proxy = k.getValue();
            if (hasAbility(vendorCfgs.get(proxy.getSDKName()).sdkCfg, "PAY")) {
                Log.d(TAG,"setup auth Listener " + proxy.getSDKName());
                proxy.setPayListener(activity, payListener);
            }
        }
    }

    public void setExitListener(Activity activity, ExitListener exitListener) {
        mExitListener = exitListener;
        updateProxyExitListeners(activity, mExitListener);
    }

    private void updateProxyExitListeners(Activity activity, ExitListener exitListener) {
        // Every loaded adapter gets the exit listener, with no ability check.
        for (Map.Entry<String, SDKProxyInterface> k: proxies.entrySet()) {
            SDKProxyInterface proxy = k.getValue();
            proxy.setExitListener(activity, exitListener);
        }
    }

    /**
     * Replays in a fixed order (create, resume, restart, new intent, pause, stop, destroy),
     * whatever order the calls first arrived in. Each replay goes through the public method, so if
     * proxies is still empty the call is simply queued again.
     */
    private void dispatchPendingLifecycleCall(Activity context) {
        Bundle data;

        data = mPendingLifecycleStates.get("onCreate");
        if (null != data) {
            onCreate(context);
        }

        data = mPendingLifecycleStates.get("onResume");
        if (null != data) {
            onResume(context);
        }

        data = mPendingLifecycleStates.get("onRestart");
        if (null != data) {
            onRestart(context);
        }

        data = mPendingLifecycleStates.get("onNewIntent");
        if (null != data) {
            Intent intent = data.getParcelable("intent");
            onNewIntent(context, intent);
        }

        data = mPendingLifecycleStates.get("onPause");
        if (null != data) {
            onPause(context);
        }

        data = mPendingLifecycleStates.get("onStop");
        if (null != data) {
            onStop(context);
        }

        data = mPendingLifecycleStates.get("onDestroy");
        if (null != data) {
            onDestroy(context);
        }
    }

    /**
     * Scans vendorCfgs, so entries with no loaded class are included. An entry without an
     * "ability" array throws, which ends the scan and returns the names found up to then; an
     * ability listed twice in one entry adds that name twice.
     */
    public ArrayList<String> getSDKByAbility(String ability) {
        ArrayList<String> abilitySet = new ArrayList<>();
        try {
            JSONArray abilities;
            JSONObject sdkConfig;
            for (Map.Entry<String, ProxyCfg> k :vendorCfgs.entrySet()) {
                sdkConfig = k.getValue().sdkCfg;
                abilities = sdkConfig.getJSONArray("ability");
                for (int i =0;i< abilities.length();i++) {
                    String a = abilities.getString(i);
                    if (a.equals(ability)) {
                        abilitySet.add(k.getKey());
                    }
                }
            }
        }
        catch (JSONException e) {
            return abilitySet;
        }

        return abilitySet;
    }

    public JSONObject getSDKInfos() {
        // Maps each vendorCfgs key to the whole config entry object as read from the file.
        JSONObject infos = new JSONObject();
        for (String k: vendorCfgs.keySet()) {
            try {
                infos.put(k, vendorCfgs.get(k).sdkCfg);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return infos;
    }

    /**
     * 登录
     *
     * @param params 登录参数
     * @param sdk    渠道名
     */
    public void login(String sdk, Activity context, JSONObject params) {
        // Each per-SDK call below looks the adapter up by its getSDKName() key and does nothing
        // for an unknown name.
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.login(context, params);
        }
    }

    /**
     * 登出
     *
     * @param params 登出参数
     * @param sdk    渠道名
     */
    public void logout(String sdk, Activity context, JSONObject params) {
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.logout(context, params);
        }
    }

    public void pay(String sdk, Activity context, String orderInfo, JSONObject params) {
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.pay(context, orderInfo, params);
        }
    }

    public void exit(String sdk, Activity context) {
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.exit(context);
        }
    }

    public void setPlayerInfo(String sdk, Activity context, String playerInfo, JSONObject params) {
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.setPlayerInfo(context, playerInfo, params);
        }
    }

    public void startActivityForResult(Activity context, String sdk, Intent intent, int requestCode) {
        // The call id is looked up by name in vendorCfgs, so sdk must be a known key; an unknown
        // name throws NullPointerException. requestCode must be 0 to 9 for onActivityResult to
        // recover it: call id 2606 with request 12 gives 26072, which decodes as 2607 and 2.
        int callId =  getCallActivityId(sdk);
        context.startActivityForResult(intent, callId * 10 + requestCode);
    }


    public SDKProxyInterface getSDKAdatper(String sdk) {
        // Returns null for a name with no loaded adapter.
        return proxies.get(sdk);
    }

    public boolean isInitCalled(){
        return this.initCalled;
    }


    /**
     * Parsed config; null until init or getFenvevioObj loads it, and still null if loading failed.
     */
    private JSONObject _sdkConfig;
    /**
     * Path inside the app's assets; it is public and non-final, so it can be changed before the
     * first load.
     */
    public static String SdkConfigPath = "unisdk/sdkconfig.json";

    /**
     * Each constant names a top-level config key, read in lower case.
     */
    public static enum SDKMetaConfig {
        MAIN_ACTIVITY,
        PUBLISH_AREA,
    }

    public String getConfig(SDKMetaConfig key) {
        try {
            // MAIN_ACTIVITY reads the key "main_activity"; a missing key is logged and gives null.
            // The config must already be loaded.
            return _sdkConfig.getString(key.toString().toLowerCase(Locale.ROOT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getConfig() {
        // Returns the cached object itself, so a caller's changes to it are seen by every later
        // lookup.
        return _sdkConfig;
    }

    /**
     * @param sdk        渠道名
     * @param methodName 方法名（字符串）
     * @param args       参数（json字符串）
     */
    public void jsonAsyncCall(String sdk, String methodName, int callbackId, String args, byte[] opt) {
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.jsonAsyncCall(methodName, callbackId, args, opt);
        }
    }

    /**
     * @param sdk        渠道名
     * @param methodName 方法名（字符串）
     * @param args       参数（json字符串）
     */
    public String jsonSyncCall(String sdk, String methodName, String args, byte[] opt) {
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            // Returns null both for an unknown name and when the adapter itself returns null.
            return proxy.jsonSyncCall(methodName, args, opt);
        }
        return null;
    }

    public void jsonCast(String sdk, String methodName, String args, byte[] opt) {
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.jsonCast(methodName, args, opt);
        }
    }

    public void onBroadcastReceiver(String sdk, Context context, Intent intent){
        SDKProxyInterface proxy = proxies.get(sdk);
        if (null != proxy) {
            proxy.onBroadcastReceiver(context, intent);
        }
    }

    private int getCallActivityId(String sdk) {
        return vendorCfgs.get(sdk).callId;
    }

    private String getProxyNameByCallId(int cid) {
        // Linear scan that returns the first entry with this id, or null when none has it.
        for (Map.Entry<String,ProxyCfg> k : vendorCfgs.entrySet()) {
            if (k.getValue().callId == cid) {
                return k.getKey();
            }
        }
        return null;
    }

    /**
     * Reads the whole asset in one pass sized by available(), decodes it with the platform default
     * charset and parses it; any read or parse error is logged and yields null.
     */
    public JSONObject loadSDKConfig(AssetManager am,String jsonPath) {
        try {
            InputStream is = am.open(jsonPath);
            int length = is.available();
            byte[] data = new byte[length];
            new java.io.DataInputStream(is).readFully(data);
            is.close();
            String json = new String(data);
            return new JSONObject(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact, case-sensitive match; a missing "ability" array is logged and counts as false.
     */
    private boolean hasAbility(JSONObject sdkConfig,String ability) {
        try {
            JSONArray abilities = sdkConfig.getJSONArray("ability");
            for (int i =0;i< abilities.length();i++) {
                String a = abilities.getString(i);
                if (a.equals(ability)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Handles a repeat init: reports failure while some adapter has not reported, and success when
     * all succeeded; otherwise it re-runs init for the failed adapters only.
     */
    private void recheckInit(Activity context,SDKDelegate delegate) {
        int vs = proxyInited.size();
        int ps = proxies.size();
        // Sizes also differ when the first init stopped during class loading after loading at
        // least one adapter, since none was started.
        if (vs != ps) {
            sdkListener.onInitFailure(CHANNEL_ALL, "init recheck error");
            return;
        }
        HashMap<String,SDKProxyInterface> reinitSdks = new HashMap<>();
        for (Map.Entry<String, Boolean> k : proxyInited.entrySet()) {
            if (!k.getValue()) {
                reinitSdks.put(k.getKey(), proxies.get(k.getKey()));
            }
        }

        if (reinitSdks.size() == 0) {
            sdkListener.onInitSuccess(CHANNEL_ALL);
            return;
        }

        // Failed results are removed first so checkInitedResult waits for every restarted adapter;
        // left in place, the first new report would find the counts equal and report early.
        for(Map.Entry<String, SDKProxyInterface> v : reinitSdks.entrySet()) {
            proxyInited.remove(v.getKey());
        }

        JSONObject cfgObj;
        for(Map.Entry<String, SDKProxyInterface> v : reinitSdks.entrySet()) {
            SDKProxyInterface sdkProxy = v.getValue();
            cfgObj = vendorCfgs.get(sdkProxy.getSDKName()).sdkCfg.optJSONObject("meta");
            sdkProxy.init(context, cfgObj, checkInitResultListener, delegate);
        }

    }

    /**
     * Acts only once every loaded adapter has a result. Example: with A true and B false, sdkStr
     * becomes "B," and the caller gets "Error SDK B,".
     */
    private void checkInitedResult() {
        if(proxyInited.size() == proxies.size()) {
            boolean result = true;
            String sdkStr = "";
            for (Map.Entry<String, Boolean> k : proxyInited.entrySet()) {
                if (!k.getValue()) {
                    sdkStr += k.getKey() +",";
                }
                result &= k.getValue();
            }
            if (result) {
                sdkListener.onInitSuccess(CHANNEL_ALL);
            }
            else {
                sdkListener.onInitFailure(CHANNEL_ALL, "Error SDK " + sdkStr);
            }
        }
    }
}
