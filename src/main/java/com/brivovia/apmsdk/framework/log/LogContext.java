package com.brivovia.apmsdk.framework.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivovia.payment.sdk.NativeApi;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared state of the log system: the system proxy, the log folder and the config, plus the
 * executors and the record encoder that the appenders and the uploader use.
 */
public class LogContext {

    /** Writes log files, one record at a time in order. */
    public static final ExecutorService FILE_EXECUTOR = Executors.newSingleThreadExecutor();
    /** Posts to the log server, one request at a time in order. */
    public static final ExecutorService NETWORK_EXECUTOR = Executors.newSingleThreadExecutor();
    /** Result of the last file upload. */
    public static volatile boolean sIsUploadSuccess = false;
    public static final M9LogEncoder M9_LOG_ENCODER = new M9LogEncoder();

    private static final LogContext sInstance = new LogContext();

    private SystemProxy mSystemProxy;
    private String mLogFolderName;
    private LogConfig mLogConfig;

    public static LogContext getInstance() {
        return sInstance;
    }

    public SystemProxy getSystemProxy() {
        return mSystemProxy;
    }

    public void setSystemProxy(SystemProxy systemProxy) {
        this.mSystemProxy = systemProxy;
    }

    public void setLogFolderName(String logFolderName) {
        this.mLogFolderName = logFolderName;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.mLogConfig = logConfig;
    }

    public LogConfig getConfig() {
        return mLogConfig;
    }

    /**
     * The folder filesDir/logFolderName, created if needed, or null when there is no context or
     * it cannot be created.
     */
    public String getInternalLogPath() {
        Context context = mSystemProxy == null ? null : mSystemProxy.getContext();
        if (context == null || TextUtils.isEmpty(mLogFolderName)) {
            return null;
        }
        File dir = new File(context.getFilesDir(), mLogFolderName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * What the log system needs to know about the app, the device and the user.
     */
    public interface SystemProxy {
        String getUserId();

        String getSimOperator();

        String getSDKVersion();

        String getOSVersion();

        String getOSName();

        String getModel();

        String getMac();

        long getLeftInternalStorage();

        long getLeftExternalStorage();

        String getGameSDKVersion();

        String getGameId();

        Context getContext();

        String getChannelId();

        String getBizId();

        String getSDKCI();

        String getICCID();

        String getDeviceId();

        String getUtdid();

        String getAppVersionCode();
    }

    /**
     * Encodes each log record as one line of text: the native library's m9 encoding in Base64,
     * or, when the library does not answer, the record's UTF-8 bytes in Base64.
     */
    public static class M9LogEncoder {

        public String nativeEncodeLog(String log) {
            try {
                byte[] encoded = NativeApi.m9encode(log.getBytes("UTF-8"));
                if (encoded != null) {
                    return Base64.encodeToString(encoded, Base64.NO_WRAP);
                }
            } catch (Throwable e) {
                // no native library: the Java encoding below
            }
            return encode(log);
        }

        /**
         * Throws when the native library cannot decode the record; callers then use decode.
         */
        public String nativeDecodeLog(String log) throws Exception {
            byte[] decoded = NativeApi.m9decode(Base64.decode(log, Base64.NO_WRAP));
            return new String(decoded, "UTF-8");
        }

        public String encode(String log) {
            try {
                return Base64.encodeToString(log.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public String decode(String log) {
            try {
                return new String(Base64.decode(log, Base64.NO_WRAP), "UTF-8");
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
