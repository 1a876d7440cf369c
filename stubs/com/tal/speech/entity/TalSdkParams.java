/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the app's credentials handed
 * to the authorisation (TalAuthClient.startAuthPaas).
 */
package com.tal.speech.entity;

public class TalSdkParams {
    private final String appKey;
    private final String appSecret;
    private final String accessId;
    private final String accessKey;

    public TalSdkParams(String appKey, String appSecret, String accessId, String accessKey) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.accessId = accessId;
        this.accessKey = accessKey;
    }
}
