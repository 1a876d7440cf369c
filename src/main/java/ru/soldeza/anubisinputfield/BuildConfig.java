package ru.soldeza.anubisinputfield;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "ru.soldeza.anubisinputfield";
    public static final String BUILD_TYPE = "debug";
}
