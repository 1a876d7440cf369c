/*
 * Events an IEval reports to the callback given through setEvalCallback; TencentEval delivers a
 * final onResult from its worker thread.
 */
package com.prisania.abcplugin.eval.callback;

import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;

public interface IEvalCallback {
    void onEvalStart();

    void onEvalCancel();

    void onEvalStop();

    void onVolumeChange(int volume);

    void onResult(EvalResult result);

    void onEvalError(EvalErrorInfo errorInfo);
}
