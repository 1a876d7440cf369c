/*
 * Plain stand-in for iFlytek MSC's cloud speech evaluator (no microphone, no cloud here). It keeps
 * the parameters, the text and the listener it is given, starts a session (onBeginOfSpeech) and
 * stops it (onEndOfSpeech). It records and scores nothing: its caller plays the cloud by handing
 * the kept listener (getListener) a result or an error, and writes the recording at
 * "ise_audio_path".
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechEvaluator {
    private static SpeechEvaluator evaluator;
    private final HashMap<String, String> params = new HashMap<>();
    private EvaluatorListener listener;
    private String text;
    private boolean evaluating;

    public static synchronized SpeechEvaluator createEvaluator(Context context, Object initListener) {
        evaluator = new SpeechEvaluator();
        return evaluator;
    }

    /** The evaluator created last, or null after destroy. */
    public static SpeechEvaluator getEvaluator() {
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public void startEvaluating(String text, String params, EvaluatorListener listener) {
        this.text = text;
        this.listener = listener;
        evaluating = true;
        listener.onBeginOfSpeech();
    }

    public void stopEvaluating() {
        if (evaluating) {
            evaluating = false;
            listener.onEndOfSpeech();
        }
    }

    public void cancel() {
        evaluating = false;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public boolean destroy() {
        evaluating = false;
        listener = null;
        synchronized (SpeechEvaluator.class) {
            if (evaluator == this) {
                evaluator = null;
            }
        }
        return true;
    }

    /** The text of the session started last. */
    public String getText() {
        return text;
    }

    public EvaluatorListener getListener() {
        return listener;
    }
}
