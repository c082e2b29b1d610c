package com.ralsadex.account.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralsadex.account.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 41;
  public static final String VERSION_NAME = "V2.0.0";
  // Fields from build type: release
  public static final boolean ENABLE_LOG = false;
  public static final boolean ENABLE_TEST = false;
}
