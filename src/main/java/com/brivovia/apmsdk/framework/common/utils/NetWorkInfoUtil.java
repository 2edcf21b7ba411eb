package com.brivovia.apmsdk.framework.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetWorkInfoUtil {

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Wi-Fi signal strength in dBm, or 0 when it cannot be read.
     */
    public static int getRssi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? 0 : info.getRssi();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isNetworkAvailableAndConnected(Context context) {
        try {
            NetworkInfo info = getActiveInfo(context);
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The active network's subtype (e.g. "LTE"), its type name when it has no subtype (e.g.
     * "WIFI"), or "unknown".
     */
    public static String getSubTypeName(Context context) {
        try {
            NetworkInfo info = getActiveInfo(context);
            if (info == null) {
                return "unknown";
            }
            String name = info.getSubtypeName();
            return name == null || name.length() == 0 ? info.getTypeName() : name;
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
    }
}
