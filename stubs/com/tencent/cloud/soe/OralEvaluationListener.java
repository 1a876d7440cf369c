/*
 * Plain stand-in for the listener of Tencent's cloud oral-evaluation service: session events, a
 * result as the service's JSON, or an error.
 */
package com.tencent.cloud.soe;

public interface OralEvaluationListener {
    void onStart();

    void onVolume(int volume);

    void onStop();

    void onResult(String resultJson, boolean isFinal);

    void onError(int code, String message);
}
