/*
 * Carries one engine result to the callback. EvalSdk reads score, evalContent and wordResultList
 * from it, and uses the audio paths only when isFinalResult is true.
 */
package com.prisania.abcplugin.eval.bean;

import java.util.List;

public class EvalResult {
    public String audioPcmPath = null;
    public String audioWavPath = "";
    public String audioMp3Path = "" ;
    public String evalContent = "";
    public boolean isFinalResult = false;
    public int pronAccuracy = 0;
    public int pronFluency = 0;
    public int score = 0;
    public int sentenceId = -1;
    public String dataExtra = null;
    /**
     * Null unless the engine fills it; EvalSdk then sends an empty word list.
     */
    public List<WordResult> wordResultList = null;
    public String evalOriginData = null;

    /**
     * Summarizes the result on a few lines; word scores and audio paths are left out.
     */
    public String resultString(){
        return  new StringBuilder()
                .append("isFinalResult:").append(isFinalResult)
                .append(" score:").append(score)
                .append(" sentenceId:").append(sentenceId)
                .append("\n evalContent:").append(evalContent)
                .append("\n origin:").append(evalOriginData)
                .toString();
    }
}
