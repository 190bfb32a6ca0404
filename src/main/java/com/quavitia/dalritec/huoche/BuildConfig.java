package com.quavitia.dalritec.huoche;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quavitia.dalritec.huoche";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao_market";
  public static final int VERSION_CODE = 506030;
  public static final String VERSION_NAME = "5.6.3";
  public static final boolean LOG_DEBUG = true;
}
