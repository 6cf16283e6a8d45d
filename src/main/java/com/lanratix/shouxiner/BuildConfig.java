package com.lanratix.shouxiner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanratix.shouxinparent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "parent";
  public static final int VERSION_CODE = 165;
  public static final String VERSION_NAME = "6.7.2";
  // Fields from product flavor: parent
  public static final int PROJECT_VERSION = 1;
}
