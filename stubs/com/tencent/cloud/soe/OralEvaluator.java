/*
 * Plain stand-in for Tencent's cloud oral-evaluation service (no microphone, no cloud here). It
 * keeps the app id, the parameters and the listener it is given, starts a session (onStart) and
 * stops it (onStop). It records and scores nothing: its caller plays the cloud by handing the kept
 * listener (getListener) a result JSON or an error, and writes the recording at the audio path.
 */
package com.tencent.cloud.soe;

import android.content.Context;

import java.util.HashMap;

public class OralEvaluator {
    private static OralEvaluator last;
    private final int appId;
    private final HashMap<String, String> params = new HashMap<>();
    private OralEvaluationListener listener;
    private boolean evaluating;

    public OralEvaluator(Context context, int appId) {
        this.appId = appId;
        synchronized (OralEvaluator.class) {
            last = this;
        }
    }

    /** The service created last. */
    public static synchronized OralEvaluator getLast() {
        return last;
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public void start(String text, String audioPath, OralEvaluationListener listener) {
        this.listener = listener;
        evaluating = true;
        listener.onStart();
    }

    public void stop() {
        if (evaluating) {
            evaluating = false;
            listener.onStop();
        }
    }

    public void cancel() {
        evaluating = false;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public void release() {
        evaluating = false;
        listener = null;
    }

    public OralEvaluationListener getListener() {
        return listener;
    }
}
