package com.obsavik.codingcubroidv2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obsavik.codingcubroidv2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "auto";
  public static final int VERSION_CODE = 2012241710;
  public static final String VERSION_NAME = "v1.1.6";
  // Field from the product flavor: auto
  public static final boolean IS_AUTO = true;
  // Field from the product flavor: auto
  public static final boolean IS_MESH = false;
}
