/*
 * Implements every IEvalCallback event as a debug log line under one tag and keeps no state. A
 * subclass can override just the events it needs, and the rest still log.
 */
package com.prisania.abcplugin.eval.callback;

import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.utils.EvalLog;

/**
 * Logs every event. Subclasses override what they handle.
 */
public class BasicEvalCallBack implements IEvalCallback {
    private static final String TAG = "<EvalCallBack>";

    @Override
    public void onEvalStart() {
        EvalLog.logD(TAG, "onEvalStart");
    }

    @Override
    public void onEvalCancel() {
        EvalLog.logD(TAG, "onEvalCancel");
    }

    @Override
    public void onEvalStop() {
        EvalLog.logD(TAG, "onEvalStop");
    }

    @Override
    public void onVolumeChange(int volume) {
        EvalLog.logD(TAG, "onVolumeChange: " + volume);
    }

    @Override
    public void onResult(EvalResult result) {
        EvalLog.logD(TAG, "onResult: " + result.resultString());
    }

    @Override
    public void onEvalError(EvalErrorInfo errorInfo) {
        // Code and message are joined with one space, e.g. "onEvalError: 5 timeout".
        EvalLog.logD(TAG, "onEvalError: " + errorInfo.errorCode + " " + errorInfo.errorMsg);
    }
}
