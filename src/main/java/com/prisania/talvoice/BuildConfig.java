package com.prisania.talvoice;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.prisania.talvoice";
  public static final String BUILD_TYPE = "debug";
}
