package app.net;

import android.content.Context;

import app.device3.DeviceId;
import app.util2.StringUtils;

/**
 * Values shared by the collector's reports: the app key set by the collector, and the app version
 * and device id of the context it was started with. None of them is null.
 */
public abstract class ReportPayloadBuilder {
    public static volatile String appKey = "";
    public static volatile Context context;
    private static String cachedDeviceId;

    public static String getAppVersionName() {
        return context == null ? "" : DeviceId.getVersionName(context);
    }

    public static synchronized String getCachedDeviceId() {
        if (StringUtils.isEmpty(cachedDeviceId) && context != null) {
            cachedDeviceId = DeviceId.getDeviceId(context);
        }
        return StringUtils.nullToEmpty(cachedDeviceId);
    }
}
