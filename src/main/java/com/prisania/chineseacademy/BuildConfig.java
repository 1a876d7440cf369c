package com.prisania.chineseacademy;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.prisania.chineseacademy";
  public static final String BUILD_TYPE = "debug";
}
