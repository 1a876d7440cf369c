/*
 * Static bridge that Unity code can call to read device identifiers through the DeviceIdentifier
 * library, using UnityPlayer.currentActivity or its Application as the context. initialize
 * registers that Application with the library. The other methods each pass one identifier request
 * through to DeviceIdentifier or DeviceID.
 */
package com.prisania.chineseacademy;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.unity3d.player.UnityPlayer;

public class ClientIdentifierUtility {
    public static void initialize() {
        DeviceIdentifier.register(UnityPlayer.currentActivity.getApplication());
    }
    public static String getClientId() {
        return DeviceIdentifier.getClientId();
    }
    public static String getIMEI() {
        return DeviceIdentifier.getIMEI(UnityPlayer.currentActivity);
    }
    /**
     * The OAID is read only when DeviceID.supportedOAID reports support for the current activity;
     * otherwise the empty string is returned rather than null.
     */
    public static String getOAID() {
        boolean isSupported = DeviceID.supportedOAID(UnityPlayer.currentActivity);
        if (isSupported) {
            return DeviceIdentifier.getOAID(UnityPlayer.currentActivity);
        }
        return "";
    }
    public static String getAndroidID() {
        return DeviceIdentifier.getAndroidID(UnityPlayer.currentActivity);
    }
    public static String getGUID() {
        return DeviceIdentifier.getGUID(UnityPlayer.currentActivity);
    }
    public static String getWidevineID() {
        return DeviceIdentifier.getWidevineID();
    }
    public static String getPseudoID() {
        return DeviceIdentifier.getPseudoID();
    }
}
