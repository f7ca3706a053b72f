package com.quatetia.adtd.adtlab;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatetia.adtd.online";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "online";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "4.2.3";
  public static final String BUILD_VARIANT = "online";
}
