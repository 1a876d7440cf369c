/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the answer to loading the
 * local (offline) engine (TalAssessClient.createLocalEngine).
 */
package com.tal.speech.Interface;

public interface TalInitLocalCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
