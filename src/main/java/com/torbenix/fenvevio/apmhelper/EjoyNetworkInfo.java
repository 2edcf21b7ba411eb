package com.torbenix.fenvevio.apmhelper;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the current network (from NetworkInfo, null when there is none) and its signal
 * strength in dBm (0 when unknown).
 */
public class EjoyNetworkInfo {
    private final EjoyNetStatus netStatus;
    private int signalStrength = 0;

    public EjoyNetworkInfo(NetworkInfo networkInfo) {
        if (networkInfo == null || !networkInfo.isConnected()) {
            netStatus = EjoyNetStatus.NET_STATUS_NOT_REACHABLE;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netStatus = EjoyNetStatus.NET_STATUS_WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netStatus = EjoyNetStatus.NET_STATUS_MOBILE;
        } else {
            netStatus = EjoyNetStatus.NET_STATUS_UNKNOWN;
        }
    }

    public EjoyNetStatus getNetStatus() {
        return netStatus;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }
}
