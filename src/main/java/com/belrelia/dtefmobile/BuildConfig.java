package com.belrelia.dtefmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belrelia.dtefmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "linx";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.7.18.5";
  public static final String SDK_VERSION = "2.7.18.5";
  public static final String SDK_DATE_VERSION = "2508251119";
  public static final String SDK_DATE = "25/08/2025 11:19";
}
