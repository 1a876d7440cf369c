/*
 * Bridges a Unity game to the speech evaluation engine: Unity passes JSON strings in, and every
 * engine event goes back out as a Unity message. The constructor creates the engine through the
 * EvalManager singleton and registers the callback before any other call. After that,
 * configEvaluationSDKWithParams should run before startEvaluation, which may be followed by
 * stopEvaluation or cancelEvaluation. Each callback, and each rejected input, is turned into a
 * ResultToUnity JSON string and posted to the main thread by callUnityWithMsg.
 */
package com.prisania.abcplugin.eval;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.bean.WordResult;
import com.prisania.abcplugin.eval.callback.BasicEvalCallBack;
import com.prisania.abcplugin.eval.callback.IEvalCallback;
import com.prisania.abcplugin.eval.impl.EvalManager;
import com.prisania.abcplugin.eval.impl.sdkbean.EvalInfo;
import com.prisania.abcplugin.eval.impl.sdkbean.ResultToUnity;
import com.prisania.abcplugin.eval.impl.sdkbean.SdkConfig;
import com.prisania.abcplugin.eval.utils.EvalLog;
import com.prisania.abcplugin.eval.utils.GsonUtil;
import com.tal.abctime.ABCTimeAudioConverter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EvalSdk {
    private static final String TAG = "<<EvalSdk>>";
    /**
     * Remembered across evaluations: a later startEvaluation with an empty audioType keeps the
     * previous value, and any value other than "mp3" selects the WAV path.
     */
    private String audioType = "mp3";
    private ABCTimeAudioConverter audioConverter = new ABCTimeAudioConverter();
    private ExecutorService audioHandleThreadPool = Executors.newSingleThreadExecutor();
    private Context ctx;
    public EvalSdk(Context ctx){
        this.ctx = ctx;
        EvalManager.getInstance().createEval(ctx);
        // Instance field initializers run before the constructor body, so cbk is already assigned
        // here even though it is declared further down.
        EvalManager.getInstance().setEvalCallback(cbk);
    }

    /**
     * Copies only the parsed fields to a fresh EvalConfig, so savedFileDir, savedFileName,
     * scoreSummand, scoreMultiplier and vad_enable keep their EvalConfig defaults. Input that
     * fails to parse is reported to Unity as an error and never reaches the engine.
     */
    public void configEvaluationSDKWithParams(String params){
        SdkConfig config = GsonUtil.fromJson(params, SdkConfig.class);
        if (config == null) {
            inputIllegal(params);
            return;
        }
        EvalConfig evalConfig = new EvalConfig();
        evalConfig.language = config.language;
        evalConfig.category = config.category;
        evalConfig.rstLevel = config.rstLevel;
        evalConfig.bos = config.bos;
        evalConfig.eos = config.eos;
        evalConfig.timeout = config.timeout;
        evalConfig.audioSource = config.audioSource;
        evalConfig.scoreCoeff = config.scoreCoeff;
        evalConfig.vadInterval = config.vadInterval;
        evalConfig.vadVolume = config.vadVolume;
        evalConfig.connectTimeout = config.connectTimeout;
        evalConfig.evalMode = config.evalMode;
        evalConfig.serverEngineType = config.serverEngineType;

        EvalManager.getInstance().configEval(evalConfig);
    }

    /**
     * The JSON is parsed before the empty check; either an empty string or a failed parse sends an
     * "input illegal" error to Unity instead of starting.
     */
    public void startEvaluation(String evalInfo){
        EvalLog.logD(TAG,"start eval");
        EvalInfo info = GsonUtil.fromJson(evalInfo, EvalInfo.class);
        if (TextUtils.isEmpty(evalInfo) || info == null) {
            inputIllegal(evalInfo);
            return;
        }
        EvalInputInfo evalInputInfo = new EvalInputInfo();
        evalInputInfo.evalContent = info.content;
        evalInputInfo.audioFileName = info.audioPath;
        if(!TextUtils.isEmpty(info.audioType)){
            audioType = info.audioType;
        }

        EvalManager.getInstance().startEval(evalInputInfo);
    }

    public void stopEvaluation(){
        EvalLog.logD(TAG,"stop eval");
        EvalManager.getInstance().stopEval();
    }

    public void cancelEvaluation(){
        EvalLog.logD(TAG,"cancel eval");
        EvalManager.getInstance().cancelEval();
    }
    
    /**
     * Reports bad input through the same Unity method and callbackType as engine errors, but with
     * type -100 and the raw input appended to the message.
     */
    private void inputIllegal(String evalInfo) {
        ResultToUnity resultToUnity = new ResultToUnity();
        resultToUnity.callbackType = 4;
        resultToUnity.error = "input illegal " + evalInfo;
        resultToUnity.type = -100;
        callUnityWithMsg("oralEvaluatingDidEndError", resultToUnity.getMsgJsonStr());
    }

    private IEvalCallback cbk = new BasicEvalCallBack() {
        @Override
        public void onEvalStart() {
            callUnityWithMsg("oralEvaluatingStartRecord", "");
        }

        @Override
        public void onResult(EvalResult result) {
            ResultToUnity resultToUnity = new ResultToUnity();
            resultToUnity.totalScore = result.score;
            resultToUnity.type = 0;
            resultToUnity.content = result.evalContent;
            ArrayList<ResultToUnity.WordInfo> wordInfoList = new ArrayList<>();

            if (result.wordResultList != null) {
                for (WordResult word : result.wordResultList) {
                    ResultToUnity.WordInfo wordInfo = new ResultToUnity.WordInfo();
                    wordInfo.word = word.word;
                    wordInfo.score = word.score;
                    wordInfoList.add(wordInfo);
                }
            }

            resultToUnity.wordsList = wordInfoList;

            if (result.isFinalResult) {
                if ("mp3".equals(audioType)) {
                    resultToUnity.audioFilePath = result.audioMp3Path;
                } else {
                    resultToUnity.audioFilePath = result.audioWavPath;
                }
                callUnityWithMsg("oralEvaluatingDidEndWithResult", resultToUnity.getMsgJsonStr());
            } else {
                callUnityWithMsg("oralEvaluatingDidRealTimeEvalateAll", resultToUnity.getMsgJsonStr());
            }
        }

        @Override
        public void onVolumeChange(int volume) {
            super.onVolumeChange(volume);
            ResultToUnity rst = new ResultToUnity();
            rst.callbackType = 5;
            rst.volume = volume;
            callUnityWithMsg("oralEvaluatingDidUpdateVolume", rst.getMsgJsonStr());
        }

        @Override
        public void onEvalCancel() {
            callUnityWithMsg("oralEvaluatingCancel", "");
        }

        @Override
        public void onEvalError(EvalErrorInfo errorInfo) {
            ResultToUnity resultToUnity = new ResultToUnity();
            resultToUnity.callbackType = 4;
            resultToUnity.error = errorInfo.errorMsg;
            resultToUnity.type = errorInfo.errorCode;
            callUnityWithMsg("oralEvaluatingDidEndError", resultToUnity.getMsgJsonStr());
        }

        @Override
        public void onEvalStop() {
            callUnityWithMsg("oralEvaluatingDidStop", "");
        }
    };


    /**
     * Finds UnityPlayer by reflection, so this class builds without Unity on the classpath; the
     * static UnitySendMessage is invoked with a null receiver and addresses the "TALVoiceSDK" game
     * object.
     */
    private void callUnityWithMsg(String funcName, String msg) {
        /*
         * 这里需要在主线程去调用unity方法
         * */
        Handler mainHandler = new Handler(ctx.getMainLooper());
        mainHandler.post(() -> {
            try {
                Class.forName("com.unity3d.player.UnityPlayer")
                        .getMethod("UnitySendMessage", String.class, String.class, String.class)
                        .invoke(null, "TALVoiceSDK", funcName, msg);
                EvalLog.logD("<<EvalSdk>>--<--RESP>", "#evalMsgToUnity# succeed:"
                        + "functionName:" + funcName + "#msg:" + msg);
            } catch (Exception e) {
                e.printStackTrace();
                EvalLog.logD("<<EvalSdk>>--<--RESP>", "#evalMsgToUnity# error:" + e.getMessage());
            }
        });
    }
}
