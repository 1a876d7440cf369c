package com.prisania.abcplugin.eval.impl.iflytek.result;

/**
 * The parsed iFlytek evaluation result.
 */
public class Result {
    // 总分
    public float total_score;
}
