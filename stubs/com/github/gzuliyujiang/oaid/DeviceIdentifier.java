/*
 * Replacement for DeviceIdentifier of the Android_CN_OAID library (not served by a registry here),
 * with only what the app calls. Each id is read from the device: the Android ID from
 * Settings.Secure, IMEI and Widevine ID where the device gives them (else empty), the OAID through
 * DeviceID, a GUID made once and kept in the app's preferences, a pseudo ID derived from Build
 * fields. The client ID is the first of IMEI, OAID, Android ID, Widevine ID and GUID that the
 * device has.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceIdentifier {
    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-43ae-99ef-2c3a5fd77ae7");
    private static final String PREFS = "device_identifier";
    private static final String KEY_GUID = "guid";

    private static Application application;
    private static String clientId;

    private DeviceIdentifier() {
    }

    public static void register(Application app) {
        application = app;
    }

    public static synchronized String getClientId() {
        if (clientId == null || clientId.isEmpty()) {
            String[] ids = {getIMEI(application), getOAID(application), getAndroidID(application),
                    getWidevineID(), getGUID(application)};
            for (String id : ids) {
                if (!id.isEmpty()) {
                    clientId = id;
                    break;
                }
            }
        }
        return clientId;
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        try {
            String imei = Build.VERSION.SDK_INT >= 26 ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // Without the phone-state permission (or on Android 10 and later) the device withholds it.
            return "";
        }
    }

    public static String getOAID(Context context) {
        return DeviceID.getOAID(context);
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static synchronized String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = prefs.getString(KEY_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_GUID, guid).apply();
        }
        return guid;
    }

    @SuppressWarnings("deprecation")
    public static String getWidevineID() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder hex = new StringBuilder();
            for (byte b : id) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // No Widevine DRM on this device.
            return "";
        } finally {
            if (drm != null) {
                drm.release();
            }
        }
    }

    public static String getPseudoID() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.ID
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TYPE;
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
