/*
 * Plain stand-in for the MSA identifier SDK's MdidSdkHelper (a device service that is not part of
 * this build). InitCert is the SDK's licence check of the app's certificate: this stand-in always
 * refuses it, so InitSdk answers with the code for "cert not init or check not pass".
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_ERROR_CERT_ERROR = 1008616;

    // Set only by a certificate that passes the check, and none does here.
    private static boolean certInit = false;

    public static boolean InitCert(Context context, String cert) {
        return certInit;
    }

    public static void setGlobalTimeout(long timeout) {
        // No device service is asked here, so there is nothing to time out.
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        // Past the check there would still be no identifier service on this device.
        return certInit ? INIT_ERROR_DEVICE_NOSUPPORT : INIT_ERROR_CERT_ERROR;
    }
}
