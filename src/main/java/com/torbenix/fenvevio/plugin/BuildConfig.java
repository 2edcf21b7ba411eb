package com.torbenix.fenvevio.plugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "PLACE_HOLDER_BEGIN.applicationId.PLACE_HOLDER_END";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "androidx_base";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
