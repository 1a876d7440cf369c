/*
 * Tests TALVoiceSDK against the TAL engine and auth client singletons and reads its messages to
 * Unity from the log tag "Unity", each written as object.method(argument). Building the SDK in
 * setUp copies the speech model assets into talvoice/record under the external files directory,
 * which assertCopied compares byte for byte with the packaged assets. initSDK takes the JSON
 * config naming the Unity object and callback methods, after which setParams, the mode setters and
 * the start calls configure the engine and register a listener whose events come back as those
 * Unity messages.
 */
package com.prisania.talvoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.tal.speech.Interface.TalEvaluatorListener;
import com.tal.speech.client.TalAssessClient;
import com.tal.speech.client.TalAuthClient;
import com.tal.speech.entity.TalEvalParams;
import com.tal.speech.entity.TalServerType;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TALVoiceSDKTest {
    /**
     * Lenient JSON with unquoted keys and single quotes, which org.json accepts; unityGameObject
     * and the callback fields name the targets of the Unity messages.
     */
    static final String CONFIG = "{appId:'i',appKey:'k',accessId:'a',accessKey:'s',unityGameObject:'TAL',"
            + "onSDKInitialized:'Init',onSDKEvalAsrPartialResults:'Part',onSDKEvalAsrFinalResults:'Final',"
            + "onSDKEvalAsrUpdateVolume:'Vol'}";
    static final String[] ASSETS = {"offline_v2.13.0.cn.net", "offline_v2.13.0.cn_native.res",
            "dnn_gop_cn_snt.mnn", "tone.mnn", "cfg_cn.json"};
    /**
     * Same singleton the SDK drives, so its params, text and listener show what the SDK set.
     */
    private final TalAssessClient engine = TalAssessClient.getInstance();
    private Context context;
    private File dir;
    private TALVoiceSDK sdk;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Asset folder under the external files directory; the recording path asserted later is
        // under the external cache directory instead.
        dir = new File(context.getExternalFilesDir(null), "talvoice/record");
        sdk = new TALVoiceSDK(context);
    }

    private List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Unity")) out.add(i.msg);
        return out;
    }

    private String last() {
        List<String> u = unity();
        // Fails on an empty log, so call it only after a message is expected.
        return u.get(u.size() - 1);
    }

    private void assertCopied() throws Exception {
        for (String name : ASSETS) {
            try (InputStream in = context.getAssets().open(name)) {
                assertArrayEquals(name, in.readAllBytes(), Files.readAllBytes(new File(dir, name).toPath()));
            }
        }
    }

    @Test
    public void copiesAssetsAndRecopiesAnUnfinishedFolder() throws Exception {
        assertCopied();
        // Leaves the folder half done: one asset gone, one cut to a single byte and one stray
        // file.
        assertTrue(new File(dir, "cfg_cn.json").delete());
        Files.write(new File(dir, "tone.mnn").toPath(), new byte[] {1});
        Files.write(new File(dir, "left.tmp").toPath(), new byte[] {1});

        // A new SDK must notice the unfinished folder, clear the stray file and copy every asset
        // again.
        new TALVoiceSDK(context);

        assertFalse(new File(dir, "left.tmp").exists());
        assertCopied();
    }

    @Test
    public void initSdkRefusedByLicenceThenLocalEngineBehindIt() throws Exception {
        sdk.initSDK(CONFIG);
        List<String> u = unity();
        assertEquals("TAL.SetRecordFilePath(" + context.getExternalCacheDir().getPath() + "/talvoice/record/save.wav)", u.get(0));
        // Initialization first fails with a refusal sent under the fixed method name
        // OnSDKInitializedFailed, not the configured Init.
        assertEquals("TAL.OnSDKInitializedFailed(authorisation refused: no TAL licence server in this build)", u.get(1));

        // Fires the auth success callback the SDK registered; the result then reports whether the
        // local engine could start.
        TalAuthClient.getInstance().getCallback().onSuccess();
        assertEquals("TAL.Init(True)", last());

        new File(dir, "cfg_cn.json").delete();
        TalAuthClient.getInstance().getCallback().onSuccess();
        // With cfg_cn.json missing the same success reports False, so the result depends on the
        // copied assets.
        assertEquals("TAL.Init(False)", last());
    }

    @Test
    public void missingKeyThrowsBeforeAnyMessage() {
        // Without accessKey parsing throws before the first message (SetRecordFilePath), so every
        // key is read before anything is sent.
        assertThrows(JSONException.class, () -> sdk.initSDK(CONFIG.replace("accessKey:'s',", "")));
        assertTrue(unity().isEmpty());
    }

    @Test
    public void evaluationsApplyParamsAndForwardListener() throws Exception {
        sdk.initSDK(CONFIG);
        sdk.setParams(0, 2, 3, 40);
        sdk.setOnlineMode();
        sdk.startEvaluation("你好");
        TalEvalParams p = engine.getParams();
        assertEquals(TalServerType.SERVER_TYPE_CLOUD, p.serverType);
        // setParams arguments map in order to suffixPenalQuick, vadStSilSec, vadPauseSec and
        // vadMaxSec.
        assertEquals("0 2 3 40", p.suffixPenalQuick + " " + p.vadStSilSec + " " + p.vadPauseSec + " " + p.vadMaxSec);
        assertEquals(sdk.getRecordFilePath(), p.saveFilePath);
        assertEquals("你好", engine.getText());
        playAndCheck();

        sdk.setOfflineMode();
        sdk.startKeywordsEvaluation("好");
        assertEquals(TalServerType.SERVER_TYPE_NATIVE, engine.getParams().serverType);
        assertEquals("好", engine.getText());
        playAndCheck();
        sdk.stopEvaluation();
        assertFalse(engine.isListening());
    }

    private void playAndCheck() {
        assertTrue(engine.isListening());
        TalEvaluatorListener l = engine.getListener();
        l.onAssessPartialResults("p");
        assertEquals("TAL.Part(p)", last());
        l.onAssessResults("f");
        assertEquals("TAL.Final(f)", last());
        l.onVolumeUpdate(7);
        assertEquals("TAL.Vol(7)", last());
        // An error goes to the final-results method with only its message; the code 5 does not
        // appear.
        l.onAssessError(5, "e");
        assertEquals("TAL.Final(e)", last());
    }

    @Test
    public void emptyTextStartsNoListening() throws Exception {
        sdk.initSDK(CONFIG);
        // Stopping first means the listening state checked below reflects only the empty and null
        // text calls.
        sdk.stopEvaluation();
        sdk.startEvaluation("");
        sdk.startKeywordsEvaluation(null);
        assertFalse(engine.isListening());
    }
}
