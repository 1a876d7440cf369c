/*
 * Replacement for DeviceID of the Android_CN_OAID library (not served by a registry here), with
 * only what the app calls. The OAID is read from a vendor's OAID service where the device has one:
 * vivo's identifier content provider or Xiaomi's identifier provider class. A device with neither
 * does not support OAID.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class DeviceID {
    private static final String VIVO_AUTHORITY = "com.vivo.vms.IdProvider";
    private static final String XIAOMI_PROVIDER = "com.android.id.impl.IdProviderImpl";

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return context.getPackageManager().resolveContentProvider(VIVO_AUTHORITY, 0) != null
                || xiaomiProvider() != null;
    }

    static String getOAID(Context context) {
        if (context.getPackageManager().resolveContentProvider(VIVO_AUTHORITY, 0) != null) {
            Uri uri = Uri.parse("content://" + VIVO_AUTHORITY + "/IdentifierId/OAID");
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String oaid = cursor.getString(cursor.getColumnIndex("value"));
                    return oaid == null ? "" : oaid;
                }
            } catch (RuntimeException e) {
                return "";
            }
            return "";
        }
        Class<?> provider = xiaomiProvider();
        if (provider != null) {
            try {
                Object oaid = provider.getMethod("getOAID", Context.class)
                        .invoke(provider.getDeclaredConstructor().newInstance(), context);
                return oaid == null ? "" : oaid.toString();
            } catch (ReflectiveOperationException e) {
                return "";
            }
        }
        return "";
    }

    private static Class<?> xiaomiProvider() {
        try {
            return Class.forName(XIAOMI_PROVIDER);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
