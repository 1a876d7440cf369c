/*
 * Sends the evaluation code's debug messages to android.util.Log at debug level.
 */
package com.prisania.abcplugin.eval.utils;

import android.util.Log;

public class EvalLog {
    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
