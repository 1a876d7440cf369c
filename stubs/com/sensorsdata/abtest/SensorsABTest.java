/*
 * Plain stand-in for Sensors A/B testing's SensorsABTest (not served by any registry). There is no
 * experiment server here: every fetch answers with the default value it is given, at once for the
 * cache fetch and through the callback, posted to the main thread, for the async and fast fetches.
 */
package com.sensorsdata.abtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SensorsABTest {
    private static final SensorsABTest INSTANCE = new SensorsABTest();

    public static void startWithConfigOptions(Context context, SensorsABTestConfigOptions options) {
    }

    public static SensorsABTest shareInstance() {
        return INSTANCE;
    }

    public <T> T fetchCacheABTest(String paramName, T defaultValue) {
        return defaultValue;
    }

    public <T> void asyncFetchABTest(String paramName, T defaultValue, OnABTestReceivedData<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(defaultValue));
    }

    public <T> void fastFetchABTest(String paramName, T defaultValue, OnABTestReceivedData<T> callback) {
        asyncFetchABTest(paramName, defaultValue, callback);
    }
}
