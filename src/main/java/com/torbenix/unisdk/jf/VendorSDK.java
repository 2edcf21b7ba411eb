/*
 * Bridges a game's analytics calls to the XDataEngine singleton, under the vendor name JF. Setup
 * can run two ways: through the static initServer/initServerUrl helpers, or through jsonCast
 * messages, where CAST_INIT_JF calls startWithConfig. Both paths build a shared static InitParam
 * in initParam(), which draws on the bundled unisdk/sdkconfig.json asset, DeviceInfoUtil channel
 * data and package install times. Static fields hold state between calls. sHasInitJF decides
 * whether the engine gets init or onUpdate. sPtid is captured in vendorInit and is used only by
 * later initParam calls. sLastUpdateTime and sFirstInstallTime let checkEvent report a one-off
 * "sdk.install" event after an install or update.
 */
package com.torbenix.unisdk.jf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.InitParam;

import com.torbenix.fenvevio.CoverageChecker;
import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.IOUtils;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.devinfo.DeviceInfoHelper;
import com.torbenix.unisdk.jf.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity lifecycle overrides pass only pause, resume and destroy to the engine; every other
 * engine call comes from the static helpers or from jsonCast.
 */
@SuppressWarnings("unused")
public class VendorSDK extends SDKProxyBase {
    private final static String vendor_name = "JF";
    private final static String TAG = "JF";
    /**
     * Set from the init config in vendorInit. startWithConfig ORs it with the cast config's own
     * flag, so either source can turn debug on.
     */
    private boolean mDebuggable = false;

    // dataShow上报需要的参数
    private final static String BIZ_SRC = "hysdk";

    /**
     * Static so that the static initParam() can see it. It stays empty until vendorInit runs, and
     * an empty value lets the asset "ptid" win.
     */
    private static String sPtid = "";
    @Override
    public String getSDKName() {
        return vendor_name;
    }

    @Override
    public String getSDKVersionName() {
        return "2.0.40";
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Called after super, so the base class handles the pause before the engine is told.
        XDataEngine.getInstance().onPause();
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        XDataEngine.getInstance().onDestroy();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        XDataEngine.getInstance().onResume();
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject configObj, final InitListener listener, final SDKDelegate delegate) {
        // The options passed to super and to the engine are taken from configObj here; the engine
        // itself is not started until a CAST_INIT_JF cast or an initServer call.
        mDebuggable = configObj.optBoolean("debuggable", false);
        sPtid = configObj.optString("LOGCOLLECT_JF_PTID");
        LogUtil.d(TAG, "vendorInit ptid:" + sPtid);
        // Success is reported at once. It does not wait for the foreground-state setup below or
        // for any engine init.
        onVendorInitSuccess();
        Class<?> clz = null;
        try {
            // The reflective lookup picks one of two sources for foreground state: listener
            // callbacks from CoverageChecker, or the engine's own checker when the class cannot be
            // found.
            clz = Class.forName("com.torbenix.fenvevio.CoverageChecker");
        } catch (ClassNotFoundException e) {
            LogUtil.i(TAG, "com.torbenix.fenvevio.CoverageChecker not found");
        }
        if(clz != null) {
            LogUtil.d(TAG, "vendorInit has CoverageChecker");
            CoverageChecker.registerCoverageListener(new CoverageChecker.CoverageListener() {
                @Override
                public void onEnterBackground() {
                    LogUtil.d(TAG, "receive onEnterBackground");
                    // false means background, and true in onEnterForeground means foreground; the
                    // engine gets only this boolean.
                    XDataEngine.getInstance().onForegroundStateChanged(false);
                }

                @Override
                public void onEnterForeground() {
                    LogUtil.d(TAG, "receive onEnterForeground");
                    XDataEngine.getInstance().onForegroundStateChanged(true);
                }
            });
        } else {
            LogUtil.d(TAG, "vendorInit NOT has CoverageChecker, now enableInnerForegroundStateChecker");
            // Fallback branch: without CoverageChecker, no external callbacks arrive, so the
            // engine must watch foreground state itself.
            XDataEngine.getInstance().enableInnerForegroundStateChecker();
        }
    }

    /**
     * Same as the four-argument form with no additional URL part, so the server host prefix is
     * just the lowercased serverUrl.
     */
    public static boolean initServer(Context context, boolean isDebug, String serverUrl) {
        return initServer(context, isDebug, serverUrl, null);
    }

    public static boolean initServer(Context context, boolean isDebug, String serverUrl, String additionalUrl) {
        // An empty serverUrl returns false before any engine call, and sHasInitJF stays false.
        if(TextUtils.isEmpty(serverUrl)) {
            return false;
        }

        // The config object is empty, so the cloud, instantMode and installReferrer fields in
        // InitParam become empty strings. Channel, game id and ptid still come from the asset and
        // from device info.
        JSONObject configJson = new JSONObject();
        InitParam param = initParam(context, configJson);
        String apiServer = getServerByType(context, serverUrl, additionalUrl);
        AgaConfig config = new AgaConfig.Builder()
                .debuggable(isDebug)
                .setAgaApiServer(apiServer)
                .build();
        // This path builds the engine config with only the debug flag and API server, and it never
        // calls startService. startWithConfig is the path that starts the service.
        XDataEngine.getInstance().init(param, config);
        // Marks the engine as initialised, so a later CAST_INIT_JF calls onUpdate instead of a
        // second init.
        sHasInitJF = true;
        return true;
    }

    /**
     * Differs from initServer only in that apiServer is used verbatim, with no host built by
     * getServerByType.
     */
    public static boolean initServerUrl(Context context, boolean isDebug, String apiServer) {
        if(TextUtils.isEmpty(apiServer)) {
            return false;
        }

        JSONObject configJson = new JSONObject();
        InitParam param = initParam(context, configJson);
        AgaConfig config = new AgaConfig.Builder()
                .debuggable(isDebug)
                .setAgaApiServer(apiServer)
                .build();
        XDataEngine.getInstance().init(param, config);
        sHasInitJF = true;
        return true;
    }

    private final static String CONFIG_KEY_GAME_ID = "game_id"; // 游戏appid
    private final static String CONFIG_KEY_CHANNEL = "channel"; // 游戏应用渠道标识
    private final static String CONFIG_KEY_SERVER_DOMAIN = "server_domain";

    private final static String META_KEY_DEBUGGABLE = "debuggable";

    private final static String META_KEY_PTID = "LOGCOLLECT_JF_PTID";

    private final static String EJOY_DOMAIN = ".torbenix.com";

    private static JSONObject sConfigJsonObj;
    private static InitParam sInitParam;

    private final static String CAST_INIT_JF = "CAST_INIT_JF";
    private final static String CAST_COMMIT_EVENT = "CAST_COMMIT_EVENT";
    private final static String CAST_UPDATE_DATA = "CAST_UPDATE_DATA";
    private final static String CAST_UPDATE_DEVICE_INFO = "CAST_UPDATE_DEVICE_INFO";

    /**
     * -1 means not yet resolved; any value of 0 or more is a cached result from
     * getBiliGameChannelPkgType.
     */
    private static int channelPkgType = -1;

    private final static String SP_KEY_LAST_UPDATE_TIME = "sp_key_last_update_time";

    /**
     * Both times are filled in by initParam() and read by checkEvent. They stay 0 until initParam
     * has run at least once.
     */
    private static long sFirstInstallTime;
    private static long sLastUpdateTime;
    /**
     * Shared by initServer, initServerUrl and startWithConfig so that the engine's init runs only
     * on the first of them; later starts use onUpdate.
     */
    private static boolean sHasInitJF;

    /**
     * Default labels, replaced with the cast config's values, or with empty strings, by every
     * initParam call.
     */
    private static String mCloudGameMode = "unknown";
    private static String mCloudGameRunMode = "run_in_unknown_mode";

    /**
     * Builds the log upload URL from a lowercased prefix plus the optional second part. Example:
     * type "ABC" and type2 "cn" give prefix "abc-cn". With no server_domain in the asset, or one
     * equal to EJOY_DOMAIN, the host is "abc-cn-log-collector" under EJOY_DOMAIN with path
     * /log/gbi_log. Otherwise it is "abc-cn-platform" followed by the configured domain, with path
     * /log-collector/log/gbi_log.
     */
    private static String getServerByType(Context context, String type, String type2) {
        // Locale.ROOT keeps the lowercasing the same on every device locale.
        String appPrefix = type.toLowerCase(java.util.Locale.ROOT);
        if(!TextUtils.isEmpty(type2)) {
            appPrefix += "-" + type2;
        }
        JSONObject sdkConfig = loadJSONFromAsset(context);
        String serverDomain = sdkConfig.optString(CONFIG_KEY_SERVER_DOMAIN);
        LogUtil.d(TAG, "getServerByType serverDomain:" + serverDomain);
        String server;
        // The domain is joined directly to the host prefix, so a configured server_domain needs
        // its own leading dot, as EJOY_DOMAIN has.
        if (TextUtils.isEmpty(serverDomain) || EJOY_DOMAIN.equals(serverDomain)) {
            server = "https://" + appPrefix + "-log-collector" + EJOY_DOMAIN + "/log/gbi_log";
        } else {
            LogUtil.d(TAG, "getServerByType sdkconfig has server_domain, now set with jf url");
            server = "https://"+ appPrefix + "-platform" + serverDomain + "/log-collector/log/gbi_log";
        }
        LogUtil.i(TAG, "getServerByType, url:" + server);
        return server;
    }

    /**
     * channelPkgType获取逻辑
     * 从biligame_package_info.json文件中读取type并缓存
     * 取不到就返回-1
     * @return 返回渠道类型
     */
    private static int getBiliGameChannelPkgType() {
        // Only a non-negative result is cached. A missing file leaves type at -1, so the asset is
        // opened again on every later call.
        if(channelPkgType >= 0) {
            LogUtil.d(TAG, "getBilibiliChannelPkgType from cache:" + channelPkgType);
            return channelPkgType;
        }
        final String file = "biligame_package_info.json";
        int type = -1;
        BufferedReader fileReader = null;
        try {
            // Reads through FenveVio's app context rather than a passed Context, so FenveVio must
            // already hold that context when initParam runs.
            InputStream pkgStream = FenveVio.getInstance().getAppCtx().getResources().getAssets().open(file);
            fileReader = new BufferedReader(new InputStreamReader(pkgStream));
            StringBuilder content = new StringBuilder();
            String lineStr;
            // Lines are joined with no separator; this is harmless for JSON but would merge tokens
            // that are split across lines.
            while ((lineStr = fileReader.readLine()) != null) {
                content.append(lineStr);
            }
            lineStr = content.toString();
            LogUtil.d(TAG, "getBilibiliChannelPkgType origin content:" + lineStr);
            JSONObject jsonObj = JsonUtil.toJSONObject(lineStr);
            if (jsonObj != null) {
                // optInt gives 0 when "type" is absent or not numeric. That 0 is then cached like
                // a real value.
                type = jsonObj.optInt("type");
            }
        } catch (IOException e) {
            LogUtil.w("getBilibiliChannelPkgType not found:" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(fileReader);
        }
        channelPkgType = type;
        LogUtil.d(TAG, "getBilibiliChannelPkgType channel pkg type:" + type);
        return channelPkgType;
    }

    private static JSONObject loadJSONFromAsset(Context context) {
        // The cached object is reused across calls. startWithConfig also assigns sConfigJsonObj,
        // so once a CAST_INIT_JF has run, callers here get that cast config in place of the asset
        // file.
        if(sConfigJsonObj == null) {
            String json;
            try {
                String sdkconfig = "unisdk/sdkconfig.json";
                InputStream is = context.getAssets().open(sdkconfig);
                // The buffer is sized from available(), and readFully then fills exactly that many
                // bytes.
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
        // On a read or parse failure nothing is cached. The caller gets a fresh empty object, so
        // optString lookups return "", and the next call tries the asset again.
        return sConfigJsonObj == null ? new JSONObject() : sConfigJsonObj;
    }

    private void startWithConfig(JSONObject configJson) {
        if (configJson == null) {
            LogUtil.e(TAG, "startWithConfig failed, configJson is null!");
            return;
        }
        // Replaces the asset config held in the shared cache. initParam below then reads game_id,
        // channel, ptid and apk_build_seq from this object.
        sConfigJsonObj = configJson;
        String apiServer = configJson.optString("api_server");
        // An absent cert_base64 decodes from "" to an empty byte array, which is then passed to
        // setCAData with the cert name.
        byte[] ca = Base64.decode(configJson.optString("cert_base64"), Base64.DEFAULT);
        String caName = configJson.optString("cert_name");
        boolean debug = configJson.optBoolean("debuggable", false);
        // Debug is on if either the cast config or the vendorInit config asks for it; neither
        // source can switch the other off.
        debug = debug || mDebuggable;
        // Defaults apply when a key is absent or not numeric: a 120000 heart time, a store of
        // 10000, 50 per upload, 1 retry, an upload time of 5000 and 7 expire days.
        int heartTime = configJson.optInt("heart_time", 120000);
        int maxStoreSize = configJson.optInt("max_store_size", 10000);
        int maxUpload = configJson.optInt("max_upload_count", 50);
        int retryCount = configJson.optInt("retry_count", 1);
        int uploadTime = configJson.optInt("upload_time", 5000);
        LogUtil.d(TAG, "upload_time:" + uploadTime);
        int expireDay = configJson.optInt("expire_day", 7);

        // 自定义配置
        boolean uploadInternalEventsEnable = configJson.optBoolean("upload_internal_events_enable", false);
        JSONObject blackEventArr = configJson.optJSONObject("black_event_arr");
        String[] whitePrivacyFields;
        JSONArray whitePrivacyFieldsJson = configJson.optJSONArray("white_privacy_fields");
        // A missing array gives a zero-length String array, not null, so the builder always gets
        // an array.
        int privacyLength = whitePrivacyFieldsJson != null ? whitePrivacyFieldsJson.length() : 0;
        whitePrivacyFields = new String[privacyLength];
        for (int i = 0; i < privacyLength; i++) {
            // optString(i) turns non-string entries into their string form, for example 5 into
            // "5".
            whitePrivacyFields[i] = whitePrivacyFieldsJson.optString(i);
        }
        JSONArray whiteEventPrefixArrJson = configJson.optJSONArray("white_event_prefix_arr");
        int prefixLength = whiteEventPrefixArrJson != null ? whiteEventPrefixArrJson.length() : 0;
        String[] whiteEventPrefixArr;
        whiteEventPrefixArr = new String[prefixLength];
        for (int i = 0; i < prefixLength; i++) {
            whiteEventPrefixArr[i] = whiteEventPrefixArrJson.optString(i);
        }

        LogUtil.d(TAG, "startWithConfig debug:" + debug + ", meta debuggable:" + mDebuggable + ", config debuggable:" + configJson.optBoolean("debuggable", false));

        // 通过config构建AgaConfig
        AgaConfig config = new AgaConfig.Builder()
                .setAgaApiServer(apiServer)
                .setCAData(caName, ca)
                .debuggable(debug)
                .setHeartTime(heartTime)
                .setMaxStoreSize(maxStoreSize)
                .setMaxUpload(maxUpload)
                .setRetryCount(retryCount)
                .setUploadTime(uploadTime)
                .setWhitePrivacyFields(whitePrivacyFields)
                .setWhiteEventPrefixArr(whiteEventPrefixArr)
                .setExpire(expireDay)
                .setUploadInternalEventsEnable(uploadInternalEventsEnable)
                .setBlackEventObj(blackEventArr)
                .build();

        // 初始化InitParam
        Context context = getAppContext();
        // The return value is ignored because initParam also stores its result in sInitParam,
        // which is used just below.
        initParam(context, configJson);
        // The first start from any path calls init. Later starts, including those after
        // initServer, only push the new InitParam through onUpdate, while the new AgaConfig still
        // reaches the engine through startService.
        if(!sHasInitJF) {
            XDataEngine.getInstance().init(sInitParam, config);
            sHasInitJF = true;
        } else {
            XDataEngine.getInstance().onUpdate(sInitParam);
        }
        // Runs on both branches, so every CAST_INIT_JF restarts the service with the newly built
        // config.
        XDataEngine.getInstance().startService(config);
    }

    private static InitParam initParam(Context context, JSONObject configJson) {
        // Each call makes a new InitParam and replaces the shared one. Fields set earlier through
        // onUpdate casts are not carried into it.
        sInitParam = new InitParam();
        sInitParam.context = context;
        // This is the host app's versionName from PackageManager, not getSDKVersionName().
        sInitParam.sdkVer = getVersionName(context);

        JSONObject defaultConfig = loadJSONFromAsset(context);
        String gameId = defaultConfig.optString(CONFIG_KEY_GAME_ID);
        sInitParam.gameId = gameId;
        // appId and gameId both take the game_id value.
        sInitParam.appId = gameId;
        String channelId = DeviceInfoUtil.getDSChannelId(context);
        String subChannelId = DeviceInfoUtil.getDSSubChannelId(context);
        String channelBrand = DeviceInfoUtil.getDSChannelBrand(context);
        // DeviceInfoUtil's channel id wins; the asset "channel" value is used only when that id is
        // empty.
        if(TextUtils.isEmpty(channelId)) {
            //  回退到旧方式，从assets中读取
            channelId = defaultConfig.optString(CONFIG_KEY_CHANNEL);
            // The asset value is expected as hex text; it is turned into bytes and passed through
            // StringUtil.reverseBit before it becomes a String.
            channelId = new String(StringUtil.reverseBit(StringUtil.fromHexString(channelId)));

        }
        sInitParam.channelId = channelId;
        sInitParam.subChannelId = subChannelId;
        sInitParam.channelBrand= channelBrand;
        sInitParam.bizSrc = BIZ_SRC;
        mCloudGameMode = configJson.optString("cloud_game_mode");
        sInitParam.cloudGameMode = mCloudGameMode;
        mCloudGameRunMode = configJson.optString("cloud_game_run_mode");
        sInitParam.instantMode = configJson.optString("instantMode");
        sInitParam.installReferrer = configJson.optString("installReferrer");
        sInitParam.cloudRunMode = mCloudGameRunMode;
        sInitParam.apkBuildSeq = defaultConfig.optString("apk_build_seq");
        String assetPtid = defaultConfig.optString("ptid");
        // The ptid from vendorInit wins over the asset's. Example: sPtid "" and asset "p1" give
        // "p1", while sPtid "p2" gives "p2" either way.
        sInitParam.ptid = !TextUtils.isEmpty(sPtid) ? sPtid : assetPtid;
        LogUtil.d(TAG, "init xdata params with ptid: " + sInitParam.ptid + "， jf cfg:" + sPtid + ", asset cfg:" + assetPtid);

        // Gives -1 when biligame_package_info.json cannot be read.
        sInitParam.channelPkgType = getBiliGameChannelPkgType();
        LogUtil.d(TAG, "init xdata params with cloud info, cloudGameMode:" + sInitParam.cloudGameMode + ", cloudRunMode:" + sInitParam.cloudRunMode);
        LogUtil.d(TAG, "init xdata params with instant mode: " + sInitParam.instantMode + ", channelPkgType:" + sInitParam.channelPkgType);
        // Refreshed on every call, so checkEvent always compares against the times read by the
        // most recent initParam.
        sFirstInstallTime = getPackageFirstInstallTime(context);
        sLastUpdateTime = getPackageLastUpdateTime(context);
        LogUtil.d(TAG, "first install time >> " + sFirstInstallTime + ", last update time >> " + sLastUpdateTime);
        return sInitParam;
    }

    private void checkEvent(String event) {
        LogUtil.i(TAG, "enter checkEvent");
        // Only the startup event is examined; all other event names pass through with no extra
        // work.
        if("sdk.startup.success".equals(event)) {
            LogUtil.i(TAG, "checkEvent:sdk.startup.success");
            long localUpdateTime = EjoyPreference.getLong(SP_KEY_LAST_UPDATE_TIME);
            long wxUpdateTime = sLastUpdateTime;
            // The stored time changes on the first startup after an install or update. Example:
            // the stored value is T1 and the package now reports T2, so one install event is sent
            // and T2 is stored, and the next startup finds them equal and sends nothing.
            if (wxUpdateTime != localUpdateTime) {
                // 当最新的apk更新时间和本地保存的apk的更新时间不同时，提交安装事件，同时记录本次更新时间
                EjoyPreference.setLong(SP_KEY_LAST_UPDATE_TIME, wxUpdateTime);
                HashMap<String, Object> params = new HashMap<>();
                // 0 means the package time could not be read, or initParam never ran; such a field
                // is left out of the event rather than sent as 0.
                if (sFirstInstallTime > 0) {
                    params.put("installTime", sFirstInstallTime);
                } else {
                    LogUtil.e(TAG, "checkEvent failed, firstInstallTime is 0");
                }
                if (wxUpdateTime > 0) {
                    params.put("updateTime", wxUpdateTime);
                } else {
                    LogUtil.e(TAG, "checkEvent failed, lastUpdateTime is 0");
                }
                if (sConfigJsonObj != null) {
                    JSONObject secInfo = sConfigJsonObj.optJSONObject("secInfo");
                    if (secInfo != null) {
                        params.put("secInfo", secInfo);
                    }
                }
                LogUtil.i(TAG, "checkEvent:sdk.install start");
                // Sent with the same priority 1 as ordinary events.
                XDataEngine.getInstance().commitEvent("sdk.install", params, 1);
            }
        }
    }

    private void commitEvent(JSONObject json) {
        if (json == null) {
            LogUtil.e(TAG, "commitEvent failed, data json is null!");
            return;
        }
        String event = json.optString("event_name");
        if (TextUtils.isEmpty(event)) {
            LogUtil.e(TAG, "commitEvent failed, event_name is empty!");
            return;
        }
        JSONObject params = json.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        JSONObject opts = json.optJSONObject("opts");
        boolean isUploadNow = false;
        boolean isPriorityHigh = false;
        // Options missing or false give the default priority.
        if (opts != null) {
            isUploadNow = opts.optBoolean("is_upload_now", false);
        }
        if (opts != null) {
            isPriorityHigh = opts.optBoolean("is_priority_high", false);
        }
        // Runs before the game's own event is committed, so a due "sdk.install" goes into the
        // engine ahead of the triggering "sdk.startup.success".
        checkEvent(event);
        LogUtil.d(TAG, "begin commit event" +
                ", name:" + event +
                ", isUploadNow:" + isUploadNow +
                ", isPriorityHigh:" + isPriorityHigh +
                ", params:" + params);
        // is_upload_now takes precedence: with both flags true, priority 3 is used, not 2.
        if(isUploadNow) {
            XDataEngine.getInstance().commitEvent(event, params, 3);
        } else if(isPriorityHigh) {
            XDataEngine.getInstance().commitEvent(event, params, 2);
        } else {
            XDataEngine.getInstance().commitEvent(event, params, 1);
        }
    }

    /**
     * This static entry only offers priority 3 or 1, and it skips checkEvent, so startup events
     * sent here never produce an install event.
     */
    public static void commitEvent(String event, Map<String, ? extends Object> params, boolean isUploadNow) {
        int priority = isUploadNow ? 3 : 1;
        XDataEngine.getInstance().commitEvent(event, params, priority);
    }

    /**
     * 提供给游戏上报事件使用
     * @param eventName 事件名
     * @param params 事件参数
     * @param isUploadNow 是否立刻上报
     */
    public static void commitEvent(String eventName, String params, boolean isUploadNow) {
        // An empty or malformed params string becomes an empty JSONObject, so the event is still
        // sent, with no parameters.
        JSONObject paramsJson = toJson(params);
        int priority = isUploadNow ? 3 : 1;
        XDataEngine.getInstance().commitEvent(eventName, paramsJson, priority);
    }

    public static long getPackageFirstInstallTime(Context context) {
        // Uses the application context for the package lookup, so any Context from the same app
        // gives the same answer.
        context = context.getApplicationContext();
        String packageName = context.getPackageName();
        long packageFirstTimestamp = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            packageFirstTimestamp = packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageFirstTimestamp;
    }

    public static long getPackageLastUpdateTime(Context context) {
        context = context.getApplicationContext();
        String packageName = context.getPackageName();
        long packageLastUpdateTime = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            packageLastUpdateTime = packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageLastUpdateTime;
    }

    private void onUpdate(JSONObject configJson) {
        if (configJson == null) {
            LogUtil.e(TAG, "onUpdate failed, data json is null!");
            return;
        }
        // A fresh InitParam carries only the keys present in this message; fields for absent keys
        // stay at InitParam's defaults.
        InitParam param = new InitParam();
        // Keys are handled one at a time in JSONObject order, and unknown keys are ignored.
        for (Iterator<String> keys = configJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns non-string values into text, for example player_level 12 becomes
            // "12", and a missing value becomes "".
            String value = configJson.optString(key);
            if ("player_id".equals(key)) {
                // Empty role and account values are sent as the literal "empty", never as blank
                // strings.
                if (TextUtils.isEmpty(value)) {
                    param.roleId = "empty";
                } else {
                    param.roleId = value;
                }
            } else if ("player_level".equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    param.roleLevel = "empty";
                } else {
                    param.roleLevel = value;
                }
            } else if ("player_name".equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    param.roleName = "empty";
                } else {
                    param.roleName = value;
                }
            } else if ("server_id".equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    param.serverId = "empty";
                } else {
                    param.serverId = value;
                }
            } else if ("server_name".equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    param.serverName = "empty";
                } else {
                    param.serverName = value;
                }
            } else if ("uid".equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    param.accountId = "empty";
                } else {
                    param.accountId = value;
                }
            } else if ("chuid".equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    param.chuid = "empty";
                } else {
                    param.chuid = value;
                }
            } else if ("chUserType".equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    param.chUserType = "empty";
                } else {
                    param.chUserType = value;
                }
            } else if ("channel_id".equals(key)) {
                // Unlike the role fields, channel and sub-channel ids are passed on even when
                // empty.
                param.channelId = value;
            } else if ("sub_channel_id".equals(key)) {
                param.subChannelId = value;
            } else if ("api_server".equals(key)) {
                LogUtil.i(TAG, "onUpdate api_server, key:" + key + ", value:" + value);
                if (!TextUtils.isEmpty(value)) {
                    // The new API server is applied at once through its own AgaConfig with only
                    // that field set, before the collected InitParam is sent at the end of the
                    // loop.
                    AgaConfig config = new AgaConfig.Builder()
                            .setAgaApiServer(value)
                            .build();
                    XDataEngine.getInstance().onUpdateConfig(config);
                } else {
                    LogUtil.e(TAG, "onUpdate api_server failed, apiServer is null");
                }
            } else if ("cloud_game_run_mode".equals(key)) {
                LogUtil.i(TAG, "onUpdate cloudRunMode, key:" + key + ", value:" + value);
                param.cloudRunMode = value;
            } else if ("upload_time".equals(key)) {
                LogUtil.i(TAG, "onUpdate upload_time, key:" + key + ", value:" + value);
                if (!TextUtils.isEmpty(value)) {
                    try {
                        AgaConfig config = new AgaConfig.Builder()
                                .setUploadTime(Integer.parseInt(value))
                                .build();
                        XDataEngine.getInstance().onUpdateConfig(config);
                    } catch (NumberFormatException e) {
                        LogUtil.e(TAG, "onUpdate upload_time failed, invalid upload_time:" + value);
                    }
                } else {
                    LogUtil.e(TAG, "onUpdate upload_time failed, upload_time is null");
                }
            } else if ("system".equals(key)) {
                LogUtil.i(TAG, "onUpdate system, key:" + key + ", value:" + value);
                param.system = value;
            } else if ("dyScene".equals(key)) {
                LogUtil.i(TAG, "onUpdate dyScene, key:" + key + ", value:" + value);
                param.dyScene = value;
            } else if ("wxScene".equals(key)) {
                LogUtil.i(TAG, "onUpdate wxScene, key:" + key + ", value:" + value);
                param.wxScene = value;
            } else if ("openId".equals(key)) {
                LogUtil.i(TAG, "onUpdate openId, key:" + key + ", value:" + value);
                param.openId = value;
            }
        }
        // Sent even when no known key matched, in which case the InitParam carries only defaults.
        XDataEngine.getInstance().onUpdate(param);
    }

    private void updateDeviceInfo(JSONObject data) {
        if (data == null) {
            LogUtil.w(TAG, "updateDeviceInfo failed, data is null");
            return;
        }
        // DeviceInfoHelper splits the raw data into a base part and an extra part; they are nested
        // under "base" and "extra" in a single object for the engine.
        DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(data);
        InitParam initParam = new InitParam();
        JSONObject baseJson = deviceInfoHelper.getBaseObject();
        JSONObject extraJson = deviceInfoHelper.getCompleteExtraObject();
        JSONObject targetDeviceDetailInfo = new JSONObject();
        JsonUtil.putJSONObject(targetDeviceDetailInfo, "base", baseJson);
        JsonUtil.putJSONObject(targetDeviceDetailInfo, "extra", extraJson);
        initParam.targetDeviceInfo = targetDeviceDetailInfo;
        // Only targetDeviceInfo is set here, so this update carries no role, channel or server
        // fields.
        XDataEngine.getInstance().onUpdate(initParam);
    }

    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // Any lookup failure leaves the empty string.
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void jsonCast(String name, String json, byte[] data) {
        // toJson never returns null, so an empty or malformed payload reaches the handlers as an
        // empty object and passes their null checks.
        JSONObject jsonObj = toJson(json);
        LogUtil.i(TAG, "jsonCast, callType:" + name + ", json:" + json);
        // Dispatches on the cast name; unknown names are ignored with no error.
        switch (name) {
            case CAST_INIT_JF:
                // Starts or restarts the engine with the config carried in the payload.
                startWithConfig(jsonObj);
                break;
            case CAST_COMMIT_EVENT:
                commitEvent(jsonObj);
                break;
            case CAST_UPDATE_DATA:
                onUpdate(jsonObj);
                break;
            case CAST_UPDATE_DEVICE_INFO:
                updateDeviceInfo(jsonObj);
                break;
            default:
                break;
        }
    }

    private static JSONObject toJson(String json) {
        JSONObject result = new JSONObject();
        // An empty or null string yields a fresh empty object and no parse is attempted.
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        try {
            result = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
