package com.prisania.abcplugin.eval.bean;

/**
 * One evaluation request as the engines take it.
 */
public class EvalInputInfo {
    // 评测文本
    public String evalContent = "";
    // 录音文件名（不含扩展名），为空时由引擎生成
    public String audioFileName = "";
    public String audioType = "mp3";
}
