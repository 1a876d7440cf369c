/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the listener of an evaluation
 * (TalAssessClient.setAssessListener).
 */
package com.tal.speech.Interface;

public interface TalEvaluatorListener {
    void onAssessInitialLocalEngine();

    void onAssessPartialResults(String result);

    void onAssessResults(String result);

    void onVolumeUpdate(int volume);

    void onAssessError(int code, String msg);

    void onStopListening();
}
