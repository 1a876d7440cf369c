package com.prisania.abcplugin.eval.bean;

/**
 * An engine failure: the engine's own error code and its description.
 */
public class EvalErrorInfo {
    public int errorCode = 0;
    public String errorMsg = "";
}
