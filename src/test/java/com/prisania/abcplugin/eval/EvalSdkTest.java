/*
 * Drives the speech evaluation SDK in iFlytek mode without a device. Each test sends a JSON
 * request to EvalSdk, plays the engine's callbacks through the listener that SpeechEvaluator
 * holds, and reads what the SDK reports to Unity from log entries tagged Unity. A final result
 * needs a recording at the path the SDK set as ise_audio_path, so tests write a short WAV there
 * before the final callback. The SDK then reports that recording, converted to MP3 unless WAV was
 * asked for. The static unity and writeWav helpers are shared with the Tencent tests.
 */
package com.prisania.abcplugin.eval;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.prisania.abcplugin.eval.bean.EvalInputInfo;
import com.prisania.abcplugin.eval.bean.EvalResult;
import com.prisania.abcplugin.eval.callback.BasicEvalCallBack;
import com.prisania.abcplugin.eval.impl.iflytek.IflyEvalImpl;
import com.prisania.abcplugin.eval.impl.iflytek.xml.XmlResultParser;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EvalSdkTest {
    /**
     * Smallest engine result the parser accepts: one read_chapter with total_score 87.9, which the
     * tests read back as 87, its integer part.
     */
    static final String XML = "<?xml version=\"1.0\"?><xml_result><read_sentence lan=\"en\"><rec_paper>"
            + "<read_chapter total_score=\"87.9\" content=\"apple\"><sentence/></read_chapter></rec_paper></read_sentence></xml_result>";
    private EvalSdk sdk;

    @Before
    public void setUp() {
        // The engine mode is chosen before EvalSdk is built, and every test starts from the
        // read_sentence category unless it configures another.
        EvalSdkConfig.setIflyEvalMode();
        sdk = new EvalSdk(RuntimeEnvironment.getApplication());
        sdk.configEvaluationSDKWithParams("{\"category\":\"read_sentence\"}");
    }

    /** Waits for the Unity message of this method and gives its argument parsed as JSON (or null if empty). */
    public static JsonObject unity(String method) throws InterruptedException {
        // Messages look like TALVoiceSDK.method(argument); the argument is everything after the
        // prefix except the last character, so TALVoiceSDK.oralEvaluatingCancel() yields an empty
        // argument and a null result.
        String prefix = "TALVoiceSDK." + method + "(";
        // Polls for up to about 8 s (400 rounds of 20 ms), running the main looper each round so
        // messages the SDK posted there get delivered; the first matching entry in the log wins,
        // so a second message of the same name in one test is found only after the log is reset.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith(prefix)) {
                    String arg = item.msg.substring(prefix.length(), item.msg.length() - 1);
                    return arg.isEmpty() ? null : JsonParser.parseString(arg).getAsJsonObject();
                }
            }
            Thread.sleep(20);
        }
        // Reports how many Unity messages did arrive; the return after fail only satisfies the
        // compiler.
        fail("no " + method + " in " + ShadowLog.getLogsForTag("Unity").size() + " messages");
        return null;
    }

    /** 0.3 s of a 440 Hz tone, 16 kHz mono 16-bit PCM, with a RIFF header. */
    public static void writeWav(File file) throws Exception {
        // 4800 samples at 16000 per second is 0.3 s; each sample is 2 bytes, so the data chunk is
        // 9600 bytes and the file is 44 + 9600.
        int n = 4800;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is the file length minus 8 (36 + 9600); the fmt chunk is 16 bytes, PCM format
        // 1, one channel, 16000 Hz, byte rate 32000 (16000 × 2), block align 2 and 16 bits per
        // sample.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * n);
        // Sample i is 8000·sin(2π·440·i/16000), a 440 Hz tone at about a quarter of full 16-bit
        // scale.
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000)));
        // The directory of the evaluator's audio path may not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), b.array());
    }

    /**
     * The engine listener the SDK registered, so a test can deliver results and errors as the
     * engine would.
     */
    private EvaluatorListener cloud() {
        return SpeechEvaluator.getEvaluator().getListener();
    }

    @Test
    public void sessionReportsStartInterimStopAndFinalResultWithMp3() throws Exception {
        sdk.startEvaluation("{\"content\":\"apple\",\"audioPath\":\"take1\"}");
        // Starting reports oralEvaluatingStartRecord with no argument.
        assertNull(unity("oralEvaluatingStartRecord"));

        // A non-final result is forwarded as a real-time score.
        cloud().onResult(new EvaluatorResult(XML), false);
        assertEquals(87, unity("oralEvaluatingDidRealTimeEvalateAll").get("totalScore").getAsInt());

        sdk.stopEvaluation();
        unity("oralEvaluatingDidStop");
        // The SDK told the evaluator where to record; the test puts audio there before the final
        // result, since the reported MP3 is converted from it and lands beside it.
        File wav = new File(SpeechEvaluator.getEvaluator().getParameter("ise_audio_path"));
        writeWav(wav);
        cloud().onResult(new EvaluatorResult(XML), true);

        JsonObject end = unity("oralEvaluatingDidEndWithResult");
        assertEquals(87, end.get("totalScore").getAsInt());
        assertEquals("apple", end.get("content").getAsString());
        File mp3 = new File(end.get("audioFilePath").getAsString());
        // The MP3 takes the requested audioPath as its name and sits beside the WAV.
        assertEquals(new File(wav.getParent(), "take1.mp3"), mp3);
        byte[] head = Files.readAllBytes(mp3.toPath());
        // More than 500 bytes, starting with the MP3 frame sync, eleven set bits across the first
        // two bytes.
        assertTrue(head.length > 500 && (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
    }

    @Test
    public void wavRequestReportsTheWavPath() throws Exception {
        // audioType wav skips conversion, so the reported path is the recording itself.
        sdk.startEvaluation("{\"content\":\"pear\",\"audioPath\":\"take2\",\"audioType\":\"wav\"}");
        writeWav(new File(SpeechEvaluator.getEvaluator().getParameter("ise_audio_path")));
        cloud().onResult(new EvaluatorResult(XML), true);

        assertTrue(unity("oralEvaluatingDidEndWithResult").get("audioFilePath").getAsString().endsWith("/take2.wav"));
    }

    @Test
    public void wordCategoryMarksTheTextAsWords() {
        // read_word makes the SDK prefix the text with a [word] line before handing it to the
        // evaluator.
        sdk.configEvaluationSDKWithParams("{\"category\":\"read_word\"}");
        sdk.startEvaluation("{\"content\":\"apple\"}");
        assertEquals("[word]\napple", SpeechEvaluator.getEvaluator().getText());
    }

    @Test
    public void queuedConversionKeepsItsOwnSessionsMp3Name() throws Exception {
        // Runs three sessions against the iFlytek implementation directly: one and two finish
        // while the callback holds the worker on the first result, and three is left running, so
        // the evaluator's parameters belong to session three by the time session two's queued
        // conversion runs.
        IflyEvalImpl eval = new IflyEvalImpl();
        CountDownLatch hold = new CountDownLatch(1);
        BlockingQueue<EvalResult> results = new LinkedBlockingQueue<>();
        eval.setEvalCallback(new BasicEvalCallBack() {
            @Override
            public void onResult(EvalResult result) {
                try {
                    hold.await();  // keeps the worker busy with the first session
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                results.add(result);
            }
        });
        eval.init(RuntimeEnvironment.getApplication());
        for (String name : new String[] {"one", "two", "three"}) {
            EvalInputInfo input = new EvalInputInfo();
            input.evalContent = "apple";
            input.audioFileName = name;
            eval.startEval(input);
            if (!name.equals("three")) {
                // Only sessions one and two get a recording and a final result.
                writeWav(new File(SpeechEvaluator.getEvaluator().getParameter("ise_audio_path")));
                cloud().onResult(new EvaluatorResult(XML), true);
            }
        }
        // Releasing the latch lets the queued work finish; the first poll takes session one's
        // result, and the second must still name session two's files.
        hold.countDown();
        results.poll(10, TimeUnit.SECONDS);
        EvalResult second = results.poll(10, TimeUnit.SECONDS);
        assertTrue(second.audioWavPath.endsWith("/two.wav"));
        assertTrue(second.audioMp3Path.endsWith("/two.mp3"));
    }

    @Test
    public void engineErrorGivesItsCode() throws Exception {
        sdk.startEvaluation("{\"content\":\"apple\"}");
        // The engine's error code and description go to Unity unchanged as type and error.
        cloud().onError(new SpeechError(11401, "no audio"));

        JsonObject error = unity("oralEvaluatingDidEndError");
        assertEquals(11401, error.get("type").getAsInt());
        assertEquals("no audio", error.get("error").getAsString());
    }

    @Test
    public void emptyAndMalformedRequestsAreIllegalInput() throws Exception {
        // Both an empty request and truncated JSON end with error type -100 instead of starting a
        // session.
        for (String request : new String[] {"", "{\"content\":"}) {
            // Clearing the log each round keeps unity from finding the previous round's error.
            ShadowLog.reset();
            sdk.startEvaluation(request);
            assertEquals(-100, unity("oralEvaluatingDidEndError").get("type").getAsInt());
        }
    }

    @Test
    public void cancelIsReported() throws Exception {
        sdk.startEvaluation("{\"content\":\"apple\"}");
        // Cancelling right after starting reports oralEvaluatingCancel with no argument.
        sdk.cancelEvaluation();
        assertNull(unity("oralEvaluatingCancel"));
    }

    @Test
    public void parserRejectsTextThatIsNoResult() {
        // The parser yields null both for text that is not XML and for XML without the rec_paper
        // and read_chapter nesting of XML above.
        assertNull(new XmlResultParser().parse("not a result"));
        assertNull(new XmlResultParser().parse("<xml_result><read_word total_score=\"3\"/></xml_result>"));
    }
}
