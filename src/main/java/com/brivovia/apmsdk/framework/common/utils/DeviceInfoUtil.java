package com.brivovia.apmsdk.framework.common.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfoUtil {

    public static String getPhoneStyle(Context context) {
        return Build.MODEL;
    }

    /**
     * Screen size in pixels as "widthxheight", e.g. "1080x1920".
     */
    public static String getScreenPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The OpenGL ES major version the device declares (the feature without a name), or 1 when it
     * declares none.
     */
    public static int getVersionFromPackageManager(Context context) {
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (feature.name == null && feature.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                    return (feature.reqGlEsVersion & 0xffff0000) >> 16;
                }
            }
        }
        return 1;
    }
}
