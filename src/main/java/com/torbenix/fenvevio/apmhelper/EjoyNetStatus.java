package com.torbenix.fenvevio.apmhelper;

/**
 * Network state sent to Lua as getValue(); the values follow DeviceInfoUtil.NET_TYPE_*.
 */
public enum EjoyNetStatus {
    NET_STATUS_NOT_REACHABLE(0),
    NET_STATUS_WIFI(1),
    NET_STATUS_MOBILE(2),
    NET_STATUS_UNKNOWN(3);

    private final int value;

    EjoyNetStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
