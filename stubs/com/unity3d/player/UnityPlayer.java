/*
 * Plain stand-in for Unity's UnityPlayer (the engine is not part of this build). It holds the
 * activity Unity runs in and logs each message sent to a Unity object (tag "Unity") as
 * gameObject.method(message), so that a run shows what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
