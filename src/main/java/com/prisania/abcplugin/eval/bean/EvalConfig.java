/*
 * Holds the settings for one evaluation, with a default for each field. EvalSdk copies the fields
 * it receives from Unity into a new instance and passes it to EvalManager.configEval. bos, eos,
 * timeout and audioSource are strings even though their defaults are numeric text, so they are
 * passed on as text.
 */
package com.prisania.abcplugin.eval.bean;

public class EvalConfig {
    /**
     * These two and the score fields below are not set by EvalSdk, so settings coming from Unity
     * leave them at these defaults.
     */
    public String savedFileDir = "";
    public String savedFileName = "";

    public int scoreSummand = 0;

    public float scoreMultiplier = 1;


    /**
     * 评测的语种
     */

    public String language = "en_us";
    /**
     * 评测的语法
     */
    public String category = "read_word";

    /**
     * 结果识别级别
     */
    public String rstLevel = "plain";

    public String bos = "5000";
    public String eos = "3000";
    public String timeout = "-1";
    /**
     * 音频源类型
     */
    public String audioSource = "1";
    public String vad_enable = "1";
    public float scoreCoeff = 1;
    /**
     * 首尾静默检测启用时间
     */
    public int vadInterval = 0;
    /**
     * 静默检测灵敏度
     */
    public int vadVolume = 0;

    public int connectTimeout = 0;

    /**
     * 评测模式
     */
    public int evalMode = 1;

    /**
     * 在线评测引擎
     */
    public String serverEngineType = "16k_en";

    /**
     * Builds a readable dump of the settings; vad_enable is not included in it.
     */
    public String getConfigString(){
        return "EvalConfig{" +
                "savedFileDir='" + savedFileDir + '\'' +
                ", savedFileName='" + savedFileName + '\'' +
                ", scoreSummand=" + scoreSummand +
                ", scoreMultiplier=" + scoreMultiplier +
                ", language='" + language + '\'' +
                ", category='" + category + '\'' +
                ", rstLevel='" + rstLevel + '\'' +
                ", bos='" + bos + '\'' +
                ", eos='" + eos + '\'' +
                ", timeout='" + timeout + '\'' +
                ", audioSource='" + audioSource + '\'' +
                ", scoreCoeff=" + scoreCoeff +
                ", vadInterval=" + vadInterval +
                ", vadVolume=" + vadVolume +
                ", connectTimeout=" + connectTimeout +
                ", evalMode=" + evalMode +
                ", serverEngineType='" + serverEngineType + '\'' +
                '}';
    }
}
