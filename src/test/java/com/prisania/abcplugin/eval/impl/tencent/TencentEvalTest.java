/*
 * Checks the same Unity reporting in Tencent mode. Results arrive as JSON through the listener of
 * the last OralEvaluator created; scores become integers and per-word accuracies become a word
 * list. A final result converts the recording to MP3. It reuses unity and writeWav from
 * EvalSdkTest, and it also checks how the app ID string becomes a number.
 */
package com.prisania.abcplugin.eval.impl.tencent;

import static com.prisania.abcplugin.eval.EvalSdkTest.unity;
import static com.prisania.abcplugin.eval.EvalSdkTest.writeWav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prisania.abcplugin.eval.EvalSdk;
import com.prisania.abcplugin.eval.EvalSdkConfig;
import com.tencent.cloud.soe.OralEvaluationListener;
import com.tencent.cloud.soe.OralEvaluator;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TencentEvalTest {
    /**
     * SuggestedScore 91.6 is reported as totalScore 91; each entry of Words becomes a word and a
     * score in wordsList, so are gives 80.
     */
    private static final String JSON = "{\"SuggestedScore\":91.6,\"PronAccuracy\":88.2,\"PronFluency\":97.5,"
            + "\"Words\":[{\"Word\":\"how\",\"PronAccuracy\":95.1},{\"Word\":\"are\",\"PronAccuracy\":80}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private EvalSdk sdk;

    @Before
    public void setUp() {
        // Mode and app ID are set before EvalSdk is built.
        EvalSdkConfig.setTencentEvalMode();
        EvalSdkConfig.configTencentEvalAppID("1400");
        sdk = new EvalSdk(app);
    }

    private OralEvaluationListener cloud() {
        // The most recently created evaluator belongs to the session the test just started.
        return OralEvaluator.getLast().getListener();
    }

    @Test
    public void resultsReachUnityWithScoreWordsAndMp3() throws Exception {
        sdk.startEvaluation("{\"content\":\"how are\",\"audioPath\":\"take3\"}");
        unity("oralEvaluatingStartRecord");

        cloud().onResult(JSON, false);
        JsonObject interim = unity("oralEvaluatingDidRealTimeEvalateAll");
        assertEquals(91, interim.get("totalScore").getAsInt());
        JsonArray words = interim.getAsJsonArray("wordsList");
        assertEquals(2, words.size());
        assertEquals("how", words.get(0).getAsJsonObject().get("word").getAsString());
        assertEquals(80, words.get(1).getAsJsonObject().get("score").getAsInt());

        // The recording is expected in the app's external files folder evalVoice, named after
        // audioPath.
        File wav = new File(app.getExternalFilesDir("evalVoice"), "take3.wav");
        writeWav(wav);
        cloud().onResult(JSON, true);
        JsonObject end = unity("oralEvaluatingDidEndWithResult");
        assertEquals(91, end.get("totalScore").getAsInt());
        File mp3 = new File(end.get("audioFilePath").getAsString());
        assertEquals(new File(wav.getParent(), "take3.mp3"), mp3);
        // Conversion produced a file with real content, not an empty one.
        assertTrue(mp3.length() > 500);
    }

    @Test
    public void errorReachesUnity() throws Exception {
        sdk.startEvaluation("{\"content\":\"how\"}");
        // The engine's numeric error code becomes the error type.
        cloud().onError(4001, "timeout");
        assertEquals(4001, unity("oralEvaluatingDidEndError").get("type").getAsInt());
    }

    @Test
    public void appIdIsZeroUnlessNumeric() {
        // The int form is 0 whenever the string is not a number, here an empty string and one with
        // a letter inside.
        EvalSdkConfig.configTencentEvalAppID("");
        assertEquals(0, EvalSdkConfig.getTencentEvalAppIDInt());
        EvalSdkConfig.configTencentEvalAppID("14a0");
        assertEquals(0, EvalSdkConfig.getTencentEvalAppIDInt());
        EvalSdkConfig.configTencentEvalAppID("1400");
        assertEquals(1400, EvalSdkConfig.getTencentEvalAppIDInt());
    }
}
