package com.prisania;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * The test-mode tier ("Production", "Staging" or "Preview") that a tester chose, kept in the
 * app's default shared preferences.
 */
public class DPTestModeHelper {
    private static final String TestModeTierTypeKey = "TestModeTierType";
    private static final String Production = "Production";

    public static String GetTestModeTierType(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(TestModeTierTypeKey, Production);
    }
}
