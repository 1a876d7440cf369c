/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the answer to an
 * authorisation request (TalAuthClient.startAuthPaas).
 */
package com.tal.speech.Interface;

public interface TalAuthCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
