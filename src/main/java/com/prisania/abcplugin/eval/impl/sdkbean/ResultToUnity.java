/*
 * Holds one speech-evaluation result for Unity. getMsgJsonStr serializes every public field,
 * including the per-word score list, through GsonUtil into one JSON string.
 */
package com.prisania.abcplugin.eval.impl.sdkbean;

import com.prisania.abcplugin.eval.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ResultToUnity {
    public int callbackType;
    public int type;
    // 已经录音的音频文件
    public String audioFilePath;

    // 初始音量
    public int volume = 0;
    public int sentenceId = -1;

    public int totalScore;
    public String content;
    public String error;
    public List<WordInfo> wordsList = new ArrayList<>();

    public String getMsgJsonStr(){
        return GsonUtil.toJson(this);
    }

    public static class WordInfo {
        public String word;
        public int score;
    }
}
