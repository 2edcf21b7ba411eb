package com.brivovia.payment.iface;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brivovia.payment.iface";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";


    public static final String LOG_SERVER = "https://log.payment.example/sdk/logv3.htm";

    public static final String SHELL_VERSION = "3.5.3.2";

    public static final Boolean DEBUG_MODE = true;

}
