/*
 * Picks one speech-evaluation engine and forwards every IEval call to it. createEval reads the
 * "EVAL_MODE" SDK parameter and builds TencentEval when it equals EvalSdkConfig.TENCENT_EVAL,
 * otherwise IflyEvalImpl, then initialises it. Until createEval runs, the forwarding methods do
 * nothing, isEvaluating returns false and getVersion returns "none". Engine events always arrive
 * at innerCbk, which passes them to whatever callback setEvalCallback stored last, so that
 * callback can be set before or after the engine is created.
 */
package com.prisania.abcplugin.eval.impl;

import android.content.Context;

import com.prisania.abcplugin.eval.EvalSdkConfig;
import com.prisania.abcplugin.eval.api.IEval;
import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.callback.BasicEvalCallBack;
import com.prisania.abcplugin.eval.callback.IEvalCallback;
import com.prisania.abcplugin.eval.impl.iflytek.IflyEvalImpl;
import com.prisania.abcplugin.eval.impl.tencent.TencentEval;
import com.prisania.abcplugin.eval.utils.EvalLog;

public class EvalManager implements IEval {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one object.
     */
    private static EvalManager instance;
    /**
     * Null until createEval; each forwarding method checks it first.
     */
    private IEval eval = null;
    private final String TAG = "<EvalManager>";

    /**
     * Read by innerCbk on every event rather than handed to the engine, so replacing it takes
     * effect at once; release clears it so later events are dropped.
     */
    private IEvalCallback realCbk;

    public static synchronized EvalManager getInstance() {
        if (instance == null) {
            instance = new EvalManager();
        }
        return instance;
    }

    public EvalManager() {
    }

    public void createEval(Context context) {
        // The constant is the receiver of equals, so a null or unknown mode falls through to the
        // iFlytek engine.
        String mode = EvalSdkConfig.getSdkParam("EVAL_MODE");
        if (EvalSdkConfig.TENCENT_EVAL.equals(mode)) {
            createEval(2, context);
        }else {
            createEval(1, context);
        }
    }

    // evalType: 2 = Tencent, anything else = iFlytek
    private void createEval(int evalType, Context context) {
        // Calling createEval again releases the engine in use before the replacement is built.
        if (eval != null) {
            eval.release();
        }
        if (evalType == 2) {
            eval = new TencentEval();
        } else {
            eval = new IflyEvalImpl();
        }
        // The engine gets innerCbk, never realCbk, so a later setEvalCallback needs no call on the
        // engine.
        eval.setEvalCallback(innerCbk);
        eval.init(context);
        EvalLog.logD(TAG,"createEval: evalType " +evalType);
    }

    @Override
    public void init(Context context) {
        // createEval already calls init on the new engine; this runs it again on the current one.
        if (eval != null) {
            eval.init(context);
        }
        EvalLog.logD(TAG,"init" );
    }

    @Override
    public void configEval(EvalConfig config) {
        if (eval != null) {
            eval.configEval(config);
        }
        EvalLog.logD(TAG,"configEval:"+config.getConfigString() );
    }

    @Override
    public void startEval(EvalInputInfo info) {
        if (eval != null) {
            eval.startEval(info);
        }
        EvalLog.logD(TAG,"**  startEval  **"+info.evalContent );
    }

    @Override
    public void setEvalCallback(IEvalCallback evalCallback) {
        this.realCbk = evalCallback;
    }

    @Override
    public void cancelEval() {
        if (eval != null) {
            eval.cancelEval();
        }
        EvalLog.logD(TAG,"**  cancelEval  **" );
    }

    @Override
    public void stopEval() {
        if (eval!=null) {
            eval.stopEval();
        }
        EvalLog.logD(TAG,"**  stopEval  **" );
    }

    @Override
    public void release() {
        if (eval != null) {
            eval.release();
        }
        realCbk = null;
    }

    @Override
    public boolean isEvaluating() {
        if (eval != null) {
            return eval.isEvaluating();
        }
        return false;
    }

    @Override
    public String getVersion() {
        if (eval != null) {
            return eval.getVersion();
        }
        return "none";
    }

    /**
     * Each handler runs the base class behaviour first, then forwards to realCbk only when one is
     * set.
     */
    private IEvalCallback innerCbk = new BasicEvalCallBack(){
        @Override
        public void onEvalStart() {
            super.onEvalStart();
            if (realCbk != null) {
                realCbk.onEvalStart();
            }
        }

        @Override
        public void onEvalCancel() {
            super.onEvalCancel();
            if (realCbk != null) {
                realCbk.onEvalCancel();
            }
        }

        @Override
        public void onEvalStop() {
            super.onEvalStop();
            if (realCbk != null) {
                realCbk.onEvalStop();
            }
        }

        @Override
        public void onVolumeChange(int volume) {
            super.onVolumeChange(volume);
            if (realCbk != null) {
                realCbk.onVolumeChange(volume);
            }
        }

        @Override
        public void onResult(EvalResult result) {
            super.onResult(result);
            if (realCbk != null) {
                realCbk.onResult(result);
            }
        }

        @Override
        public void onEvalError(EvalErrorInfo errorInfo) {
            super.onEvalError(errorInfo);
            if (realCbk != null) {
                realCbk.onEvalError(errorInfo);
            }
        }
    };
}
