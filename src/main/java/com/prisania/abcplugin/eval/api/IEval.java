/*
 * Lifecycle of an evaluation engine. In TencentEval, starting, stopping and parameter setting have
 * no effect before init, and release stops both callbacks and the conversion thread.
 */
package com.prisania.abcplugin.eval.api;

import android.content.Context;

import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.callback.IEvalCallback;

/**
 * An evaluation engine.
 */
public interface IEval {
    void init(Context context);

    void configEval(EvalConfig config);

    void startEval(EvalInputInfo info);

    void setEvalCallback(IEvalCallback evalCallback);

    void cancelEval();

    void stopEval();

    void release();

    boolean isEvaluating();

    String getVersion();
}
