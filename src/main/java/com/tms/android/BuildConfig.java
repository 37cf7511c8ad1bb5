package com.tms.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tms.android.fifteen.two.lcny";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lcny_prod";
  public static final int VERSION_CODE = 152;
  public static final String VERSION_NAME = "8.0";
}
