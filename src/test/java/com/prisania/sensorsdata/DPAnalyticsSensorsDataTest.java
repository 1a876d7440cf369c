/*
 * Tests the static DPAnalyticsSensorsData facade by reading back what the analytics SDK stores in
 * its events content provider. setUp creates the player activity and then calls Initialize with a
 * local URL on a port that was free and is closed again, so nothing listens there. rows parses
 * every stored event, names reduces them to event names without the SDK's own app events, and
 * awaitEvent polls because storage happens off the test thread.
 */
package com.prisania.sensorsdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import com.prisania.DPUnityPlayerActivity;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The SDK is one per process: each test leaves it as Initialize left it.
@RunWith(RobolectricTestRunner.class)
public class DPAnalyticsSensorsDataTest {
    private String url;

    @Before
    public void setUp() throws Exception {
        // The player activity is created before Initialize; only create() runs.
        Robolectric.buildActivity(DPUnityPlayerActivity.class).create();
        // The socket is closed as the try block ends, so the URL names a local port with no
        // listener.
        try (ServerSocket s = new ServerSocket(0)) { url = "http://127.0.0.1:" + s.getLocalPort() + "/sa"; }
        DPAnalyticsSensorsData.Initialize("Academy", "android", url, "huawei", false);
    }

    private static List<JSONObject> rows() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // Each row's "data" column holds one event as JSON text.
        Uri uri = Uri.parse("content://com.prisania.chineseacademy.b2b.SensorsDataContentProvider/events");
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) out.add(new JSONObject(c.getString(c.getColumnIndex("data"))));
        }
        return out;
    }

    private static List<String> names() throws Exception {
        List<String> out = new ArrayList<>();
        // Rows without an "event" field fall back to their "type" field.
        for (JSONObject row : rows()) out.add(row.optString("event", row.optString("type")));
        out.removeIf(name -> name.startsWith("$App")); // the SDK's own start/end events come when they will
        return out;
    }

    // track() stores on the SDK's own thread, in order: poll for the event's row
    private static JSONObject awaitEvent(String name) throws Exception {
        // Up to 100 passes 50 ms apart, about 5 seconds; the sleep sits in the loop update so it
        // runs only after a pass that found nothing.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (JSONObject row : rows()) if (name.equals(row.optString("event"))) return row;
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void trackedEventCarriesTheSuperPropertiesInitializeWasGiven() throws Exception {
        DPAnalyticsSensorsData.Track("LessonOpened");
        JSONObject props = awaitEvent("LessonOpened").getJSONObject("properties");
        // The first, second and fourth Initialize arguments become the super properties app_name,
        // platform and release_channel on each tracked event.
        assertEquals("Academy", props.getString("app_name"));
        assertEquals("android", props.getString("platform"));
        assertEquals("huawei", props.getString("release_channel"));
    }

    @Test
    public void loginSetsDistinctIdAndLogoutReturnsToAnonymousId() {
        DPAnalyticsSensorsData.Login("user-7");
        assertEquals("user-7", DPAnalyticsSensorsData.GetDistinctId());
        DPAnalyticsSensorsData.Logout();
        // After logout the distinct id is expected to fall back to the anonymous id.
        assertEquals(DPAnalyticsSensorsData.GetAnonymousId(), DPAnalyticsSensorsData.GetDistinctId());
    }

    @Test
    public void malformedJsonTracksNothingAndThrowsNothing() throws Exception {
        DPAnalyticsSensorsData.Track("Before");
        awaitEvent("Before");
        // Snapshot taken once Before is stored; After is then the only name any of the calls below
        // may add.
        List<String> expected = names();
        expected.add("After");
        String bad = "{\"a\":";
        // Truncated JSON: every call that takes properties gets it and must add no row and throw
        // nothing.
        DPAnalyticsSensorsData.TrackWithProperties("Bad", bad);
        DPAnalyticsSensorsData.StartTimeTrackingEvent("Timed");
        DPAnalyticsSensorsData.StopTimeTrackingEventWithProperties("Timed", bad);
        DPAnalyticsSensorsData.LoginWithProperties("user-8", bad);
        DPAnalyticsSensorsData.SetProfileOnce(bad);
        DPAnalyticsSensorsData.SetProfile(bad);
        DPAnalyticsSensorsData.SetStaticSuperProperties(bad);
        DPAnalyticsSensorsData.SetDynamicSuperProperties(bad);
        // Events are stored in order on the SDK's thread, so once After's row appears every
        // earlier call has been handled.
        DPAnalyticsSensorsData.Track("After");
        awaitEvent("After");
        assertEquals(expected, names());
        // A login whose properties fail to parse must not change the distinct id.
        assertNotEquals("user-8", DPAnalyticsSensorsData.GetDistinctId());
    }

    @Test
    public void abTestValuesReachTheRegisteredCallbackOnly() {
        DPAnalyticsSensorsData.InitializeABTest(url);
        List<String> got = new ArrayList<>();
        DPAnalyticsSensorsData.RegisterCallback((key, value) -> got.add(key + "=" + value));
        // Types 0 to 3 each ask for a value with key k<type> and default v<type>; the default is
        // what comes back.
        for (int type = 0; type < 4; type++) DPAnalyticsSensorsData.GetABTestValue("k" + type, "v" + type, type);
        // Runs the callbacks posted to the main thread; sorting next removes any dependence on
        // which type answers first.
        shadowOf(Looper.getMainLooper()).idle();
        Collections.sort(got);
        assertEquals(Arrays.asList("k0=v0", "k1=v1", "k2=v2", "k3=v3"), got);

        // With the callback cleared, the same four requests must add nothing and throw nothing.
        DPAnalyticsSensorsData.RegisterCallback(null);
        for (int type = 0; type < 4; type++) DPAnalyticsSensorsData.GetABTestValue("k" + type, "v" + type, type);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, got.size());
    }
}
