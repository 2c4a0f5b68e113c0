package com.quavotor.croods;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quavotor.croods";
  public static final String BUILD_TYPE = "_SDK";
  public static final String FLAVOR = "RELEASE_BT_MIC_550";
  public static final int VERSION_CODE = 157400;
  public static final String VERSION_NAME = "1.0.4";
  // Field from product flavor: RELEASE_BT_MIC_550
  public static final int C_ID = 550;
  // Field from product flavor: RELEASE_BT_MIC_550
  public static final String Bugly_ID = "YOUR_BUGLY_APP_ID";
  // Field from product flavor: RELEASE_BT_MIC_550
  public static final int LOGIN_TYPE = 1;
  // Field from product flavor: RELEASE_BT_MIC_550
  public static final int PT_TYPE = 7;
}
