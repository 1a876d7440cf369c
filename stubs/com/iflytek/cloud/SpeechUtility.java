/*
 * Plain stand-in for iFlytek MSC's SpeechUtility (the cloud SDK is not served here): it keeps the
 * parameters it is created with ("appid=...").
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
