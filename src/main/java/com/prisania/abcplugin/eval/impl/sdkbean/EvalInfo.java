package com.prisania.abcplugin.eval.impl.sdkbean;

/**
 * The JSON of a start request from Unity.
 */
public class EvalInfo {
    // 评测文本
    public String content;
    // 录音文件名
    public String audioPath;
    // 回传的音频格式：mp3 或 wav
    public String audioType;
}
