package com.prisania.abcplugin.eval.impl.sdkbean;

/**
 * Timeouts and audio source are kept as strings. The VAD, connect-timeout and mode values are
 * ints.
 */
public class SdkConfig {
    //例如：en_us
    public String language = "en_us";
    // 语音评分类型
    public String category = "read_word";
    // 返回结果的结果形式 ，可选plain 或complex
    public String rstLevel = "plain";
    // 前端点超时（ms）
    public String bos = "5000";
    // 尾端点超时（ms）
    public String eos = "1800";
    // 录音超时，-1 表示无限制
    public String timeout = "-1";
    // 音频来源
    public String audioSource = "1";
    // 评分系数
    public float scoreCoeff = 1.0f;
    // VAD可调参数，设置语音静默切分间隔
    public int vadInterval = 0;
    // VAD可调参数，设置声音静默的振幅阈值
    public int vadVolume = 0;
    // 连接超时
    public int connectTimeout = 0;
    // 评测模式
    public int evalMode = 1;
    // 引擎类型
    public String serverEngineType = "16k_en";
}
