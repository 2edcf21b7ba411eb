package com.brivovia.apmsdk.framework.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brivovia.apmsdk.framework.common";
  public static final String BUILD_TYPE = "release";
  public static final String API_SERVER = "https://a.vendor.example/sdk/api.htm";
  public static final String LOG_SERVER = "https://l.vendor.example/sdk/logv3.htm";
  public static final String VERSION_NAME = "3.8.0";
}
