/*
 * Adapts the iFlytek SpeechEvaluator to IEval and turns its listener events into IEvalCallback
 * calls. init sets up the SDK with the configured app id, creates the evaluator and picks a
 * recording folder; configEval stores settings that setParams applies at the start of each
 * startEval, including the wav path the recording is written to. Results are parsed from XML into
 * an EvalResult with an integer score; non-final results are delivered at once, while the final
 * one is handed to a single worker thread that converts the wav to mp3 before delivering it. init
 * must precede startEval, or startEval does nothing.
 */
package com.prisania.abcplugin.eval.impl.iflytek;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.prisania.abcplugin.eval.EvalSdkConfig;
import com.prisania.abcplugin.eval.api.IEval;
import com.prisania.abcplugin.eval.bean.EvalConfig;
import com.prisania.abcplugin.eval.bean.EvalErrorInfo;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.callback.IEvalCallback;
import com.prisania.abcplugin.eval.impl.iflytek.result.Result;
import com.prisania.abcplugin.eval.impl.iflytek.xml.XmlResultParser;
import com.prisania.abcplugin.eval.utils.EvalLog;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.tal.abctime.ABCTimeAudioConverter;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IflyEvalImpl implements IEval,EvaluatorListener{

    private static final String TAG = "IflyEvalImpl";

    /**
     * Null until init; every method that uses it checks first, so calls before init have no
     * effect.
     */
    private SpeechEvaluator mIse; // 评测对象
    private IEvalCallback evalCallback;
    /**
     * Defaults apply until configEval passes a non-null config; a null config is ignored.
     */
    private EvalConfig evalConfig = new EvalConfig();

    /**
     * Set in init to the app's external "evalVoice" folder; stays empty when that folder is
     * unavailable, and generated paths then begin with "/".
     */
    private String audioFilePath = "";
    private String audioFileName = "ifly_eval_audio";  // 存储语音文件的名字 全路径名为 audioFilePath+"/"+audioFileName+扩展名
    private String currentAudioType = "mp3";
    private String evalContent = "";  // 当前评测文本，随结果回传

    /**
     * One thread, so wav-to-mp3 conversions and their final results run one at a time in the order
     * sessions finished.
     */
    private ExecutorService audioHandleThreadPool = Executors.newSingleThreadExecutor();
    private ABCTimeAudioConverter audioConverter = new ABCTimeAudioConverter();

    @Override
    public void init(Context context) {
        SpeechUtility.createUtility(context, "appid=" + EvalSdkConfig.getSdkParam("IFLY_APPID"));

        // 创建SpeechEvaluator对象
        mIse = SpeechEvaluator.createEvaluator(context, null);

        File externalDir = context.getExternalFilesDir("evalVoice");
        if (externalDir != null) {
            this.audioFilePath = externalDir.getAbsolutePath();
        }
    }

    @Override
    public void configEval(EvalConfig config) {
        if (config!=null) {
            this.evalConfig = config;
        }
    }

    @Override
    public void startEval(EvalInputInfo inputInfo) {
        if (mIse!=null) {
            this.currentAudioType = inputInfo.audioType;
            this.evalContent = inputInfo.evalContent;
            // 设置存储本地录音的文件名
            if (TextUtils.isEmpty(inputInfo.audioFileName)) {
                // With no name given, the current time is appended, e.g. 1234567 gives
                // "ifly_eval_audio_1234567", so sessions get separate files unless started in the
                // same millisecond.
                this.audioFileName = "ifly_eval_audio_"+System.currentTimeMillis();
            }else {
                this.audioFileName = inputInfo.audioFileName;
            }

            // Must follow the file-name choice above, because setParams builds the recording path
            // from audioFileName.
            setParams();
            mIse.startEvaluating(transformContent(inputInfo.evalContent), null, this);
        }
    }

    @Override
    public void setEvalCallback(IEvalCallback listener) {
        this.evalCallback = listener;
    }

    @Override
    public void cancelEval() {
        if (mIse!=null) {
            mIse.cancel();
        }
        // Reported here directly, whether or not an evaluator exists.
        if (evalCallback != null) {
            evalCallback.onEvalCancel();
        }
    }

    @Override
    public boolean isEvaluating() {
        if (mIse != null) {
            return mIse.isEvaluating();
        }
        return false;
    }

    @Override
    public void stopEval() {
        // Stopping is only requested while a session is running.
        if (mIse!=null && mIse.isEvaluating()) {
            mIse.stopEvaluating();
        }
    }

    @Override
    public void release() {
        if (mIse!=null) {
            mIse.destroy();
        }
        // Conversions still queued read the callback when they run, so results arriving after
        // release are dropped. The worker ends once they have run.
        this.evalCallback = null;
        audioHandleThreadPool.shutdown();
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        if (evalCallback == null) {
            return;
        }
        evalCallback.onVolumeChange(volume);
    }

    @Override
    public void onBeginOfSpeech() {
        if (evalCallback == null) {
            return;
        }
        evalCallback.onEvalStart();
    }

    @Override
    public void onEndOfSpeech() {
        if (evalCallback == null) {
            return;
        }
        evalCallback.onEvalStop();
    }

    @Override
    public void onResult(EvaluatorResult evaluatorResult, boolean isLast) {

        XmlResultParser resultParser = new XmlResultParser();
        String iflyResult = evaluatorResult.getResultString();
        EvalLog.logD(TAG, "----iflyResult-onResult: isLast："+isLast);
        final EvalResult result = new EvalResult();
        // 解析xml
        Result parsedResult = resultParser.parse(iflyResult);
        if(null != parsedResult){
            EvalLog.logD(TAG, "----iflyResult-onResult totalScore: "+parsedResult.total_score);
            // The cast truncates, e.g. a total_score of 87.6 becomes 87; if parsing yields null
            // the score keeps its default.
            result.score = (int) parsedResult.total_score;
        }else{
            EvalLog.logD(TAG, "----iflyResult-null");
        }

        // Parsing and logging happen even when no callback is set.
        if (evalCallback == null) {
            return;
        }

        result.isFinalResult = isLast;
        result.evalOriginData = iflyResult;
        result.evalContent = evalContent;

        if (isLast) {  // 最后一句话：将录音转成mp3后再回调
            // Built from the current audioFileName, the same value setParams used for this
            // session's recording path.
            final String wavFileName = generateWavFileName();
            // Named now, beside the wav: a session started before the conversion runs changes
            // audioFileName.
            final String mp3FileName = generateMp3FileName();
            result.audioWavPath = wavFileName;
            // On conversion failure the stack trace is printed, audioMp3Path stays unset, and the
            // result is still delivered with its wav path.
            audioHandleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        audioConverter.wavToMp3(1, 16000, 2, wavFileName, mp3FileName);
                        result.audioMp3Path = mp3FileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Read once into a local, so a release on another thread between the check and
                    // the call cannot leave it null at the call.
                    IEvalCallback callback = evalCallback;
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }else {
            // Non-final results go out synchronously on the thread that called onResult.
            evalCallback.onResult(result);
        }
    }

    @Override
    public void onError(SpeechError speechError) {
        EvalErrorInfo errorInfo = new EvalErrorInfo();
        errorInfo.errorCode = speechError.getErrorCode();
        errorInfo.errorMsg = speechError.getErrorDescription();

        if (evalCallback == null) {
            return;
        }
        evalCallback.onEvalError(errorInfo);
    }

    @Override
    public void onEvent(int eventType, int param1, int param2, Bundle obj) {

        // Events are only logged; nothing is forwarded.
        Log.e(TAG, "onEvent p1 = " + eventType + ", p2 = " + param1 + ", p3 = " + param2);
    }

    // 获取版本
    @Override
    public String getVersion() {
        return "--IFLY-EVAL--v1--";
    }

    /**
     * For category "read_word", "apple" becomes "[word]\napple"; every other category passes the
     * text through unchanged.
     */
    private String transformContent(String content) {
        StringBuilder evalCntSb = new StringBuilder();
        if ("read_word".equals(evalConfig.category)) {
            evalCntSb.append("[word]\n");
            evalCntSb.append(content);
        }else {
            evalCntSb.append(content);
        }

        return evalCntSb.toString();
    }

    /**
     * Runs for every session, so a configEval between sessions applies to the next one.
     */
    private void setParams(){
        if (null == mIse){
            return;
        }

        // Only "zh_cn" selects "cn_vip"; any other language, including null, selects "en_vip".
        if ("zh_cn".equals(evalConfig.language)) {
            mIse.setParameter("ent", "cn_vip");
        }else {
            mIse.setParameter("ent", "en_vip");
        }

        mIse.setParameter("subject", "ise");
        mIse.setParameter("plev", "0");
        mIse.setParameter("ise_unite", "1");
        mIse.setParameter("rst", "entirety");
        mIse.setParameter("extra_ability","syll_phone_err_msg;pitch;multi_dimension");
        // 设置语言
        mIse.setParameter("language", evalConfig.language);
        // 设置评测题型
        mIse.setParameter("category", evalConfig.category);
        mIse.setParameter("text_encoding", "utf-8");

        // 设置最长前端点
        mIse.setParameter("vad_bos", evalConfig.bos);

        // 设置最长后端点
        mIse.setParameter("vad_eos", evalConfig.eos);

        mIse.setParameter("speech_timeout", evalConfig.timeout);

        mIse.setParameter("result_level",evalConfig.rstLevel);
        // The SDK writes the recording to this path; onResult rebuilds the same path to find the
        // wav for conversion.
        String wavFileName = generateWavFileName();
        mIse.setParameter("aue",  "opus");
        // 设置音频保存格式与路径
        mIse.setParameter("audio_format",  "wav");
        mIse.setParameter("ise_audio_path",  wavFileName);
        mIse.setParameter("vad_enable",  evalConfig.vad_enable);
    }

    private String generateWavFileName() {
        // For example, folder "/d/evalVoice" and name "ifly_eval_audio_5" give
        // "/d/evalVoice/ifly_eval_audio_5.wav".
        return this.audioFilePath +"/"+this.audioFileName+".wav";
    }

    private String generateMp3FileName() {
        return this.audioFilePath +"/"+this.audioFileName+".mp3";
    }


}
