/*
 * Wraps the speech-assessment SDK for Unity. The constructor initialises the assess client, copies
 * model files from assets into external storage and builds default evaluation parameters. initSDK
 * reads credentials and Unity target names from JSON and authenticates; on success it creates the
 * local Chinese engine and reports "True" or "False" to Unity. Both start methods apply the shared
 * talEvalParams, install a listener that relays partial, final, volume and error events to the
 * Unity object, and start listening. setParams and the mode setters change that same talEvalParams
 * object.
 */
package com.prisania.talvoice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tal.speech.Interface.TalAuthCallback;
import com.tal.speech.Interface.TalEvaluatorListener;
import com.tal.speech.Interface.TalInitLocalCallback;
import com.tal.speech.client.TalAssessClient;
import com.tal.speech.client.TalAuthClient;
import com.tal.speech.entity.TalAudioChanel;
import com.tal.speech.entity.TalEvalParams;
import com.tal.speech.entity.TalLanguageType;
import com.tal.speech.entity.TalSdkParams;
import com.tal.speech.entity.TalServerType;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TALVoiceSDK {
    private static String TAG = "TALVoiceSDK";

    /**
     * Used for assets and for external storage paths; it is held for the object's lifetime.
     */
    private Context context;

    private Map<String, String> mapAssessParams;

    /**
     * Path of cfg_cn.json in the external files talvoice/record folder; createLocalEngine passes
     * it to the engine.
     */
    private String mModelPath;

    public TALVoiceSDK(Context context) {
        this.context = context;
        TalAssessClient.getInstance().init(this.context);

        initData();
    }
 
    /**
     * del runs first, removing a talvoice/record folder that lacks cfg_cn.json, so the copies
     * below refill it. cfg_cn.json is copied last, and it is the file del checks for.
     */
    public void initData() {
        String deleteDir = "talvoice/record";
        String markerFile = "cfg_cn.json";
        del(deleteDir, markerFile);

        // Only the config path is kept; the other files are copied for their effect on disk.
        getFilePath(context, "offline_v2.13.0.cn.net");
        getFilePath(context, "offline_v2.13.0.cn_native.res");
        getFilePath(context, "dnn_gop_cn_snt.mnn");
        getFilePath(context, "tone.mnn");
        mModelPath = getFilePath(context, "cfg_cn.json");

        // Defaults are vadMaxSec 30, vadPauseSec 5, vadStSilSec 10, suffixPenalQuick 1, the native
        // engine, Chinese and a single channel. setParams and the mode setters change these later.
        talEvalParams = new TalEvalParams();
        talEvalParams.vadMaxSec = 30;
        talEvalParams.vadPauseSec = 5;
        talEvalParams.vadStSilSec = 10;
        talEvalParams.suffixPenalQuick = 1;
        talEvalParams.serverType = TalServerType.SERVER_TYPE_NATIVE;
        talEvalParams.languageType = TalLanguageType.LANG_TYPE_ZH;
        talEvalParams.audioChanel = TalAudioChanel.CHANEL_SINGLE;
        talEvalParams.saveFilePath = getRecordFilePath();
    }

    // Removes the folder and its files when the marker file is missing from it
    public void del(String deleteDir, String markerFile) {
        File deleteF;
        File markerF;
        
        deleteF = new File(context.getExternalFilesDir(null), deleteDir);
        markerF = new File(deleteF, markerFile);
        // Deletes only the folder's direct children, then the folder itself. File.delete returns
        // false on a non-empty folder, so any subfolder keeps the folder in place.
        if (deleteF.exists() && !markerF.exists()) {
            File[] files = deleteF.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            deleteF.delete();
            Log.d(TAG, "Delete all files inside folder and the folder");
        } else {
            Log.d(TAG, "Didn't delete anything");
        }
    }

    // Copies the asset into the external files folder if it is not there yet
    public String getFilePath(Context context, String assetName) {
        // Model files live in talvoice/record under the external files dir. This is separate from
        // the recording path, which is under the external cache dir.
        File dirsFile = new File(context.getExternalFilesDir(null), "talvoice/record");
        if (!dirsFile.exists()) {
            dirsFile.mkdirs();
        }
        
        File file = new File(dirsFile, assetName);
        // An existing file is reused without checking its content, so it is refreshed only after
        // del has removed the folder.
        if (!file.exists()) {
            Log.d(TAG, "s_assets is not exists");
            // The copy is written to a .tmp file and renamed only after the whole stream is
            // written and closed. An interrupted copy therefore never leaves a partial file under
            // the real name.
            File tmpFile = new File(dirsFile, assetName + ".tmp");
            try {
                Log.d(TAG, "s1");
                InputStream inputStream = context.getAssets().open(assetName);
                Log.d(TAG, "inputStream = " + inputStream);
                Log.d(TAG, "s2");
                FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                Log.d(TAG, "s3");
                // A 10 KB buffer; each pass writes only byteCount bytes because a read can return
                // fewer than the buffer holds.
                byte[] bytes = new byte[10 * 1024];
                int byteCount;
                Log.d(TAG, "s4");
                while ((byteCount = inputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, byteCount);
                }
                inputStream.close();
                fileOutputStream.close();
                tmpFile.renameTo(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getPath();
    }

    /**
     * Credentials and Unity message targets, filled by setup. They stay null until setup runs, so
     * every UnitySendMessage below depends on initSDK having been called.
     */
    private String appId;
    private String appKey;
    private String accessId;
    private String accessKey;
    private String unityGameObject;
    private String onSDKInitialized;
    private String onSDKEvalAsrPartialResults;
    private String onSDKEvalAsrFinalResults;
    private String onSDKEvalAsrUpdateVolume;

    /**
     * Each key is read with getString, so a missing key throws JSONException. Fields read before
     * that key keep their new values, and the later ones keep their old values.
     */
    public void setup(String jsonStr) throws JSONException {
        Log.d(TAG, jsonStr);

        JSONObject jsonObj = new JSONObject(jsonStr);
        appId = jsonObj.getString("appId");
        appKey = jsonObj.getString("appKey");
        accessId = jsonObj.getString("accessId");
        accessKey = jsonObj.getString("accessKey");
        unityGameObject = jsonObj.getString("unityGameObject");
        onSDKInitialized = jsonObj.getString("onSDKInitialized");
        onSDKEvalAsrPartialResults = jsonObj.getString("onSDKEvalAsrPartialResults");
        onSDKEvalAsrFinalResults = jsonObj.getString("onSDKEvalAsrFinalResults");
        onSDKEvalAsrUpdateVolume = jsonObj.getString("onSDKEvalAsrUpdateVolume");
    }

    public void initSDK(String jsonStr) throws JSONException {
        setup(jsonStr);

        Log.d(TAG, "SetRecordFilePath: " + getRecordFilePath());
        // Unity learns where recordings are saved before authentication starts.
        UnityPlayer.UnitySendMessage(unityGameObject, "SetRecordFilePath", getRecordFilePath());

        TalSdkParams talSdkParams = new TalSdkParams(appKey, "", accessId, accessKey);
        // The outcome arrives through the callback. Success creates the local engine; failure
        // sends Unity the message under the fixed name OnSDKInitializedFailed, not a name from the
        // JSON.
        TalAuthClient.getInstance().startAuthPaas(talSdkParams, new TalAuthCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "授权成功");
                createLocalEngine();
            }

            @Override
            public void onFail(int code, String msg) {
                UnityPlayer.UnitySendMessage(unityGameObject, "OnSDKInitializedFailed", msg);

                Log.d(TAG, "授权失败,code:" + code + " msg:" + msg);
            }
        });
    }

    private TalAssessClient talAssessClient;
    /**
     * Loads the Chinese model from mModelPath and reports "True" or "False" to Unity through the
     * onSDKInitialized method name from setup.
     */
    private void createLocalEngine() {
        talAssessClient = TalAssessClient.getInstance();
        Log.d(TAG, mModelPath);
        talAssessClient.createLocalEngine(mModelPath, TalLanguageType.LANG_TYPE_ZH, new TalInitLocalCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "初始化评测离线引擎成功");


                UnityPlayer.UnitySendMessage(unityGameObject, onSDKInitialized, "True");
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, String.format("中文模型加载失败%s，请重新加载", code + msg));
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKInitialized, "False");
            }
        });
    }

    private TalEvalParams talEvalParams;

    /**
     * Values are only stored here. They take effect at the next start or mode switch, because
     * those are the calls that run assessSetParam.
     */
    public void setParams(int autoCut, int frontTime, int backTime, int speechTimeout) {
        Log.d(TAG, "Settings: AutoCut: " + autoCut + ", frontTime: " + frontTime + ", backTime: " + backTime + ", speechTimeout: " + speechTimeout);
        talEvalParams.suffixPenalQuick = autoCut;
        talEvalParams.vadStSilSec = frontTime;
        talEvalParams.vadPauseSec = backTime;
        talEvalParams.vadMaxSec = speechTimeout;
    }

    /**
     * Applies all current parameters at once, including any values stored by setParams.
     */
    public void setOnlineMode() {
        talEvalParams.serverType = TalServerType.SERVER_TYPE_CLOUD;
        TalAssessClient.getInstance().assessSetParam(talEvalParams);
    }

    public void setOfflineMode() {
        talEvalParams.serverType = TalServerType.SERVER_TYPE_NATIVE;
        TalAssessClient.getInstance().assessSetParam(talEvalParams);
    }

    /**
     * Parameters are applied before the empty-text check, so an empty preText still pushes the
     * settings but starts nothing and sends Unity no message.
     */
    public void startEvaluation(String preText) {
        talEvalParams.saveFilePath = getRecordFilePath();

        TalAssessClient.getInstance().assessSetParam(talEvalParams);
        if (TextUtils.isEmpty(preText)) {
            Log.d(TAG,"评测文本为空");
            return;
        }

        Log.d(TAG + " startEvaluation: ", preText);

        // Replaces any previous listener; every event goes to the Unity object under the method
        // names from setup.
        TalAssessClient.getInstance().setAssessListener(new TalEvaluatorListener() {
            @Override
            public void onAssessInitialLocalEngine() {
                Log.d(TAG,"录音开始");
            }

            @Override
            public void onAssessPartialResults(String result) {
                Log.d(TAG, "partialResult: " + result);
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrPartialResults, result);
            }

            @Override
            public void onAssessResults(String result) {
                Log.d(TAG, "finalResult: " + result);
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrFinalResults, result);
            }

            @Override
            public void onVolumeUpdate(final int volume) {
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrUpdateVolume, String.valueOf(volume));
            }

            @Override
            public void onAssessError(int code, String msg) {
                Log.d(TAG, "onAssessError:" + code + " msg:" + msg);

                // Errors reuse the final-results method name, so Unity receives the error text in
                // place of a result.
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrFinalResults, msg);
            }

            @Override
            public void onStopListening() {
                Log.d(TAG, "onStoplistening()");
            }
        });
        TalAssessClient.getInstance().assessStartListening(preText);
    }

    /**
     * Follows the same steps as startEvaluation and calls the same assessStartListening; only the
     * log line differs.
     */
    public void startKeywordsEvaluation(String preText) {
        talEvalParams.saveFilePath = getRecordFilePath();

        TalAssessClient.getInstance().assessSetParam(talEvalParams);
        if (TextUtils.isEmpty(preText)) {
            Log.d(TAG,"评测文本为空");
            return;
        }

        Log.d(TAG, " startKeywordsEvaluation: " + preText);

        TalAssessClient.getInstance().setAssessListener(new TalEvaluatorListener() {
            @Override
            public void onAssessInitialLocalEngine() {
                Log.d(TAG,"录音开始");
            }

            @Override
            public void onAssessPartialResults(String result) {
                Log.d(TAG, "partialResult: " + result);
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrPartialResults, result);
            }

            @Override
            public void onAssessResults(String result) {
                Log.d(TAG, "finalResult: " + result);
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrFinalResults, result);
            }

            @Override
            public void onVolumeUpdate(final int volume) {
                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrUpdateVolume, String.valueOf(volume));
            }

            @Override
            public void onAssessError(int code, String msg) {
                Log.d(TAG, "onAssessError:" + code + " msg:" + msg);

                UnityPlayer.UnitySendMessage(unityGameObject, onSDKEvalAsrFinalResults, msg);
            }

            @Override
            public void onStopListening() {
                Log.d(TAG, "onStoplistening()");
            }
        });
        TalAssessClient.getInstance().assessStartListening(preText);
    }

    public void stopEvaluation() {
        TalAssessClient.getInstance().assessStopListening();

    }

    /**
     * Every evaluation uses this same save.wav path under the external cache dir.
     */
    public String getRecordFilePath() {
        String recordFilePath = context.getExternalCacheDir().getPath() + "/talvoice/record/save.wav";
        Log.d(TAG, "record file path is " + recordFilePath);
        return recordFilePath;
    }
}
