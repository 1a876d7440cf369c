/*
 * Adapts Tencent's OralEvaluator to IEval and listens to its own sessions. init creates the
 * evaluator and picks the recording folder. init and configEval both push the current EvalConfig
 * through setParams, so a config given before init is applied when init runs. startEval names the
 * recording and starts a session with this object as listener. Listener events reach the
 * IEvalCallback only while one is set. A final result waits for WAV-to-MP3 conversion on a single
 * worker thread, so it arrives from that thread.
 */
package com.prisania.abcplugin.eval.impl.tencent;

import android.content.Context;
import android.text.TextUtils;

import com.prisania.abcplugin.eval.EvalSdkConfig;
import com.prisania.abcplugin.eval.api.IEval;
import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.bean.WordResult;
import com.prisania.abcplugin.eval.callback.IEvalCallback;
import com.prisania.abcplugin.eval.utils.EvalLog;
import com.prisania.abcplugin.eval.utils.GsonUtil;
import com.tal.abctime.ABCTimeAudioConverter;
import com.tencent.cloud.soe.OralEvaluationListener;
import com.tencent.cloud.soe.OralEvaluator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps Tencent's cloud oral evaluation and acts as the listener for its own sessions.
 */
public class TencentEval implements IEval, OralEvaluationListener {

    private static final String TAG = "TencentEval";

    private OralEvaluator mEvaluator; // 评测对象
    private IEvalCallback evalCallback;
    /**
     * This default is used until configEval receives a non-null config; a null config keeps the
     * last one and only reapplies it.
     */
    private EvalConfig evalConfig = new EvalConfig();

    private String audioFilePath = "";
    private String audioFileName = "tencent_eval_audio";  // 全路径名为 audioFilePath+"/"+audioFileName+扩展名
    private String evalContent = "";

    /**
     * There is one worker thread, so final-result conversions run one at a time in arrival order.
     */
    private ExecutorService audioHandleThreadPool = Executors.newSingleThreadExecutor();
    private ABCTimeAudioConverter audioConverter = new ABCTimeAudioConverter();

    @Override
    public void init(Context context) {
        // Until this runs, startEval, stopEval and setParams do nothing, and isEvaluating reports
        // false.
        mEvaluator = new OralEvaluator(context, EvalSdkConfig.getTencentEvalAppIDInt());

        File externalDir = context.getExternalFilesDir("evalVoice");
        // getExternalFilesDir returns null when shared storage is unavailable; the folder then
        // keeps its previous value.
        if (externalDir != null) {
            this.audioFilePath = externalDir.getAbsolutePath();
        }
        setParams();
    }

    @Override
    public void configEval(EvalConfig config) {
        if (config != null) {
            this.evalConfig = config;
        }
        setParams();
    }

    @Override
    public void startEval(EvalInputInfo inputInfo) {
        if (mEvaluator != null) {
            // Without a name, each session gets a fresh one: "tencent_eval_audio_" plus the
            // current time in milliseconds, so recordings don't overwrite each other. A given name
            // "a1" records to audioFilePath + "/a1.wav".
            if (TextUtils.isEmpty(inputInfo.audioFileName)) {
                this.audioFileName = "tencent_eval_audio_" + System.currentTimeMillis();
            } else {
                this.audioFileName = inputInfo.audioFileName;
            }
            this.evalContent = inputInfo.evalContent;
            mEvaluator.start(inputInfo.evalContent, generateWavFileName(), this);
        }
    }

    @Override
    public void setEvalCallback(IEvalCallback listener) {
        this.evalCallback = listener;
    }

    @Override
    public void cancelEval() {
        if (mEvaluator != null) {
            mEvaluator.cancel();
        }
        // The cancel event is sent here directly, even when no evaluator exists.
        if (evalCallback != null) {
            evalCallback.onEvalCancel();
        }
    }

    @Override
    public void stopEval() {
        if (mEvaluator != null && mEvaluator.isEvaluating()) {
            mEvaluator.stop();
        }
    }

    @Override
    public void release() {
        if (mEvaluator != null) {
            mEvaluator.release();
        }
        // The callback is cleared first, so a conversion still queued finds no callback when it
        // finishes, because the task reads the field at run time.
        this.evalCallback = null;
        audioHandleThreadPool.shutdown();
    }

    @Override
    public boolean isEvaluating() {
        if (mEvaluator != null) {
            return mEvaluator.isEvaluating();
        }
        return false;
    }

    @Override
    public String getVersion() {
        return "--TENCENT-EVAL--v1--";
    }

    @Override
    public void onStart() {
        if (evalCallback == null) {
            return;
        }
        evalCallback.onEvalStart();
    }

    @Override
    public void onVolume(int volume) {
        if (evalCallback == null) {
            return;
        }
        evalCallback.onVolumeChange(volume);
    }

    @Override
    public void onStop() {
        if (evalCallback == null) {
            return;
        }
        evalCallback.onEvalStop();
    }

    @Override
    public void onResult(String resultJson, boolean isFinal) {
        EvalLog.logD(TAG, "----tencentResult-onResult: isFinal：" + isFinal);
        final EvalResult result = new EvalResult();
        // 解析json：分数取整
        SoeResult soeResult = GsonUtil.fromJson(resultJson, SoeResult.class);
        if (soeResult != null) {
            // Casting truncates toward zero: a SuggestedScore of 87.9 becomes 87.
            result.score = (int) soeResult.SuggestedScore;
            result.pronAccuracy = (int) soeResult.PronAccuracy;
            result.pronFluency = (int) soeResult.PronFluency;
            if (soeResult.Words != null) {
                List<WordResult> words = new ArrayList<>();
                for (SoeWord soeWord : soeResult.Words) {
                    WordResult word = new WordResult();
                    word.word = soeWord.Word;
                    word.score = (int) soeWord.PronAccuracy;
                    words.add(word);
                }
                result.wordResultList = words;
            }
        } else {
            EvalLog.logD(TAG, "----tencentResult-null");
        }

        if (evalCallback == null) {
            return;
        }
        result.isFinalResult = isFinal;
        result.evalOriginData = resultJson;
        result.evalContent = evalContent;

        if (isFinal) {  // 最后一句话：将录音转成mp3后再回调
            // Paths are taken now, before the task runs, so a new startEval that renames the
            // recording can't change which files this result converts.
            final String wavFileName = generateWavFileName();
            final String mp3FileName = generateMp3FileName();
            result.audioWavPath = wavFileName;
            audioHandleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        audioConverter.wavToMp3(1, 16000, 2, wavFileName, mp3FileName);
                        // The MP3 path is set only after a conversion that did not throw; on
                        // failure the callback still fires with just the WAV path.
                        result.audioMp3Path = mp3FileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The field is read once into a local, so a release on another thread between
                    // the check and the call can't null it midway.
                    IEvalCallback callback = evalCallback;
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        } else {
            evalCallback.onResult(result);
        }
    }

    @Override
    public void onError(int code, String message) {
        EvalErrorInfo errorInfo = new EvalErrorInfo();
        errorInfo.errorCode = code;
        errorInfo.errorMsg = message;

        if (evalCallback == null) {
            return;
        }
        evalCallback.onEvalError(errorInfo);
    }

    /**
     * Numeric fields are sent as decimal strings, e.g. a vadInterval of 5000 as "5000"; bos, eos
     * and timeout are passed as they are.
     */
    private void setParams() {
        if (null == mEvaluator) {
            return;
        }
        mEvaluator.setParameter("ServerEngineType", evalConfig.serverEngineType);
        mEvaluator.setParameter("EvalMode", String.valueOf(evalConfig.evalMode));
        mEvaluator.setParameter("ScoreCoeff", String.valueOf(evalConfig.scoreCoeff));
        mEvaluator.setParameter("VadInterval", String.valueOf(evalConfig.vadInterval));
        mEvaluator.setParameter("VadVolume", String.valueOf(evalConfig.vadVolume));
        mEvaluator.setParameter("ConnectTimeout", String.valueOf(evalConfig.connectTimeout));
        // 前端点、尾端点、录音超时（ms）
        mEvaluator.setParameter("vad_bos", evalConfig.bos);
        mEvaluator.setParameter("vad_eos", evalConfig.eos);
        mEvaluator.setParameter("speech_timeout", evalConfig.timeout);
    }

    private String generateWavFileName() {
        return this.audioFilePath + "/" + this.audioFileName + ".wav";
    }

    private String generateMp3FileName() {
        return this.audioFilePath + "/" + this.audioFileName + ".mp3";
    }

    /** 腾讯评测结果中用到的字段 */
    private static class SoeResult {
        /**
         * Gson matches these fields to JSON keys by exact name, so the capitalised names are
         * required; an absent key leaves 0 or null.
         */
        float SuggestedScore;
        float PronAccuracy;
        float PronFluency;
        List<SoeWord> Words;
    }

    private static class SoeWord {
        String Word;
        float PronAccuracy;
    }
}
