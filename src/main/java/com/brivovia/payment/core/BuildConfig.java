package com.brivovia.payment.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final Boolean DEBUG_MODE = false;

  public static final boolean DEBUG = false;

  public static final String SDK_VERSION = "3.8.0";

  public static final String API_SERVER = "https://a.paysdk.example/sdk/api.htm";

  public static final String LOG_SERVER = "https://l.paysdk.example/sdk/logv3.htm";

  public static final String LIBRARY_PACKAGE_NAME = "com.brivovia.payment.core";

  public static final String BUILD_TYPE = "release";

  public static final Boolean DYNAMIC_PLUGIN_AVAILABLE = DEBUG_MODE;
}
