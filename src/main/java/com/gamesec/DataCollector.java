package com.gamesec;

import android.app.Activity;
import android.content.Context;

import app.config.PluginManager;
import app.device.DeviceInfo;
import app.device3.DeviceId;
import app.info.collector.DeviceInfoThread;
import app.nativeload.NativeLibLoader;
import app.net.DataCache;
import app.net.ReportPayloadBuilder;
import app.net.UploadHelper;
import app.net.UploadResult;
import app.screen.ScreenInfo;
import app.security.root.RootDetector;
import app.security2.TokenThread;
import app.security3.FcManager;
import app.util.Logger2;
import app.util2.StringUtils;

import com.alibaba.wireless.security.open.middletier.fc.IFCComponent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Hub of the security collector. It loads the security engine, sets up the risk-challenge
 * component and the device caches, reports the collected device data through the Uploader, and
 * relays the engine's HTTP requests for the game.
 */
public class DataCollector {
    private static final String TAG = "DataCollector";
    /** DataCache slot of the server config. */
    public static final int CONFIG_SLOT = 10;
    /** Retries of a relayed request, and seconds between them. */
    public static final int RELAY_RETRIES = 2;
    public static final int RELAY_RETRY_INTERVAL = 1;
    /** File name of the engine library; hidden like the other names of the collector. */
    public static final String ENGINE_LIB = StringDecoder.decode("");

    public static volatile TokenThread tokenThread;

    private static final AtomicInteger sRequestId = new AtomicInteger();
    private static final Map<Integer, Object[]> sPending = new ConcurrentHashMap<>();

    public enum RUN_STATUS {
        SUCCESS, FAIL
    }

    public enum WUA_RESPONSE_FCMainAction {
        SUCCESS, FAIL, CANCEL, RETRY, TIMEOUT
    }

    public enum WUA_RESPONSE_TYPE {
        KVO
    }

    public interface CallBackListener {
        void onCallback(String type, Object result, byte[] data, int errNo);
    }

    public static class DataCollectBuilder {
        private final Context context;
        private final Uploader uploader;
        private GameDataLoader dataLoader;
        private boolean oversea;

        public DataCollectBuilder(Context context, Uploader uploader) {
            this.context = context;
            this.uploader = uploader;
        }

        public DataCollectBuilder dataLoader(GameDataLoader loader) {
            this.dataLoader = loader;
            return this;
        }

        public DataCollectBuilder setOversean(boolean oversea) {
            this.oversea = oversea;
            return this;
        }

        public DataCollector build() {
            return new DataCollector(this);
        }
    }

    private final Context mContext;
    private final Uploader mUploader;
    private final GameDataLoader mLoader;
    private final boolean mOversea;

    private DataCollector(DataCollectBuilder builder) {
        mContext = builder.context;
        mUploader = builder.uploader;
        mLoader = builder.dataLoader;
        mOversea = builder.oversea;
    }

    public void start() {
        ReportPayloadBuilder.context = mContext;
        try {
            String dir = mContext.getApplicationInfo().nativeLibraryDir;
            NativeLibLoader.loadLibrary(mContext, new File(dir, System.mapLibraryName(ENGINE_LIB)).getPath());
            PluginManager.loaded = true;
        } catch (Throwable e) {
            Logger2.logError(TAG, "security engine not loaded: " + e.getMessage());
        }
        FcManager.initSecurity(mContext);
        tokenThread = new TokenThread();
        tokenThread.start();
        String deviceId = ReportPayloadBuilder.getCachedDeviceId();
        DataCache.loadToMemory(mContext, deviceId, CONFIG_SLOT);
        DataCache.configJson = DataCache.getCachedValue(CONFIG_SLOT, deviceId);
    }

    /**
     * "init" and "update" report the device data with the game's current values;
     * "vanguard_config" stores the server config that the game hands over.
     */
    public void OnEvent(final String event) {
        if ("vanguard_config".equals(event)) {
            String config = mLoader.query("vanguardConfig");
            if (!StringUtils.isEmpty(config)) {
                String deviceId = ReportPayloadBuilder.getCachedDeviceId();
                DataCache.persistValue(CONFIG_SLOT, mContext, deviceId, config);
                DataCache.loadToMemory(mContext, deviceId, CONFIG_SLOT);
                DataCache.configJson = config;
            }
            return;
        }
        ReportPayloadBuilder.appKey = StringUtils.nullToEmpty(mLoader.query("gameid"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUploader.commitEvent("security." + event, collect(), false);
            }
        }).start();
    }

    private Map<String, Object> collect() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.putAll(DeviceInfoThread.collectDeviceInfo());
        data.put("uid", StringUtils.nullToEmpty(mLoader.query("userid")));
        data.put("region", StringUtils.nullToEmpty(mLoader.query("region")));
        data.put("oversea", mOversea);
        data.put("abi", DeviceId.getAbi(mContext));
        data.put("screen", ScreenInfo.getScreenSize(mContext));
        data.put("hardware", DeviceInfo.getHardware());
        try {
            data.put("root", RootDetector.isDeviceRooted(mContext));
        } catch (Throwable e) {
            Logger2.logError(TAG, "root check failed: " + e);
        }
        return data;
    }

    public static void getMW(Activity activity, IWUAInfoInitListener listener) {
        new DeviceInfoThread(listener).start();
    }

    public static HashMap<String, String> getSecDataSync() {
        return DeviceInfoThread.collectDeviceInfo();
    }

    public static boolean onFCProcess(int respCode, HashMap headers, WUA_RESPONSE_TYPE type, IFCProcessListener listener) {
        return FcManager.processContent(respCode, headers, IFCComponent.ResponseHeaderType.valueOf(type.name()), listener);
    }

    /**
     * Sends the request described by json; the reply comes back through sendMsgHandler.
     */
    public static void unifiedAsyncCall(Activity activity, String type, String json, CallBackListener listener, byte[] body) {
        int id = sRequestId.incrementAndGet();
        sPending.put(id, new Object[]{type, listener});
        try {
            UploadHelper.submitUpload(id, new JSONObject(json), body == null ? new byte[0] : body, RELAY_RETRIES, RELAY_RETRY_INTERVAL);
        } catch (Throwable e) {
            sPending.remove(id);
            Logger2.logError(TAG, "request " + type + " failed: " + e);
            JSONObject error = new JSONObject();
            try {
                error.put("error", String.valueOf(e));
            } catch (Exception ignored) {
            }
            listener.onCallback(type, error, null, -1);
        }
    }

    public static void sendMsgHandler(int what, Object obj) {
        if (obj instanceof UploadResult) {
            UploadResult result = (UploadResult) obj;
            Object[] pending = sPending.remove(result.getCode());
            if (pending != null) {
                ((CallBackListener) pending[1]).onCallback((String) pending[0], result.getJson(), result.getBody(), what);
            }
        }
    }

    public static byte[] gsdb(String appKey, String token, String version) {
        return SecurityEngine.gsdb(appKey, token, version);
    }

    public static Object cn(int op, Object... args) {
        return SecurityEngine.cn(op, args);
    }
}
