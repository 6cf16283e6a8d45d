package com.ixrorex.shouxiner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanratix.shouxinparent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "parent";
  public static final int VERSION_CODE = 593;
  public static final String VERSION_NAME = "8.3.1";
  // Field from default config.
  public static final int PROJECT_VERSION = 1;
  public static final String PROJECT_NAME = "parent";
  public static final String WXSDK_APPID = "YOUR_WXSDK_APP_ID";
}
