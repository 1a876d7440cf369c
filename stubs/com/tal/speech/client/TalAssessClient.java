/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the evaluation engine. It
 * keeps what it is given (context, local engine, parameters, listener, text) and scores nothing:
 * results, volume and errors come from whoever plays the engine, through the kept listener.
 */
package com.tal.speech.client;

import android.content.Context;

import com.tal.speech.Interface.TalEvaluatorListener;
import com.tal.speech.Interface.TalInitLocalCallback;
import com.tal.speech.entity.TalEvalParams;
import com.tal.speech.entity.TalLanguageType;

import java.io.File;

public class TalAssessClient {
    public static final int CODE_NO_CONFIG = 1;

    private static final TalAssessClient instance = new TalAssessClient();

    private Context context;
    private String localConfigPath;
    private TalLanguageType localLanguage;
    private TalEvalParams params;
    private TalEvaluatorListener listener;
    private String text;
    private boolean listening;

    public static TalAssessClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    // The local engine loads when its config file is there.
    public void createLocalEngine(String configPath, TalLanguageType language, TalInitLocalCallback callback) {
        if (configPath == null || !new File(configPath).isFile()) {
            callback.onFail(CODE_NO_CONFIG, "local engine config not found: " + configPath);
            return;
        }
        localConfigPath = configPath;
        localLanguage = language;
        callback.onSuccess();
    }

    public void assessSetParam(TalEvalParams params) {
        this.params = params;
    }

    public void setAssessListener(TalEvaluatorListener listener) {
        this.listener = listener;
    }

    public void assessStartListening(String text) {
        this.text = text;
        listening = true;
        if (listener != null) listener.onAssessInitialLocalEngine();
    }

    public void assessStopListening() {
        listening = false;
        if (listener != null) listener.onStopListening();
    }

    public TalEvalParams getParams() {
        return params;
    }

    public TalEvaluatorListener getListener() {
        return listener;
    }

    public String getText() {
        return text;
    }

    public boolean isListening() {
        return listening;
    }
}
