/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the parameters of an
 * evaluation (TalAssessClient.assessSetParam). The vad fields are in seconds.
 */
package com.tal.speech.entity;

public class TalEvalParams {
    public int vadMaxSec;
    public int vadPauseSec;
    public int vadStSilSec;
    public int suffixPenalQuick;
    public TalServerType serverType;
    public TalLanguageType languageType;
    public TalAudioChanel audioChanel;
    public String saveFilePath;
}
