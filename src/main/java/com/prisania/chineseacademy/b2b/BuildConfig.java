package com.prisania.chineseacademy.b2b;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.prisania.chineseacademy.b2b";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 264331633;
  public static final String VERSION_NAME = "26.4.33";
}
