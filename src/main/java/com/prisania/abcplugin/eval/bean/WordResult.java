/*
 * One word and its score; TencentEval fills score with the word's PronAccuracy truncated to an
 * int.
 */
package com.prisania.abcplugin.eval.bean;

public class WordResult {
    public String word;
    public int score;
}
