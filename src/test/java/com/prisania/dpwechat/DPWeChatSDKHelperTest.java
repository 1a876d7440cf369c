/*
 * Tests DPWeChatSDKHelper calls that need the WeChat app. Because no WeChat app is installed here,
 * a request that reaches the SDK's sendReq shows up as a failed-send log entry, and sent counts
 * those. Outcomes the helper reports itself are read from log entries tagged Unity. The tests
 * cover the cancel reported for an unanswered login, the fallback when one-time subscription
 * messages are unavailable, and image sharing from Base64 data and from a URL.
 */
package com.prisania.dpwechat;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.util.Base64;
import com.prisania.DPUnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DPWeChatSDKHelperTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(DPUnityPlayerActivity.class).create();
        // Besides the app ID, Unity object and log method, only the cancel and open-app callbacks
        // are named.
        DPWeChatSDKHelper.Initialize("{\"AppID\":\"wx1\",\"UnityGameObjectName\":\"WeChat\",\"LogMethodName\":\"OnLog\","
                + "\"OnAuthLoginCancelledCallbackMethodName\":\"OnCancelled\",\"OnOpenAppFromWeChatCallbackMethodName\":\"OnOpenApp\"}");
    }

    static List<ShadowLog.LogItem> unity() {
        return ShadowLog.getLogsForTag("Unity");
    }

    // sendReq reached: the absent WeChat app fails the SDK's signature check
    static int sent() {
        // Counts entries from the SDK's own logger whose text starts with sendReq failed.
        return (int) ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed")).count();
    }

    @Test
    public void unansweredLoginIsReportedCancelledOnce() {
        // AuthLogin sends one request; with no answer, the first check back reports OnCancelled
        // and the second adds nothing.
        DPWeChatSDKHelper.AuthLogin();
        assertEquals(1, sent());
        DPWeChatSDKHelper.CheckActionBackFromWeChatApp();
        assertEquals("WeChat.OnCancelled()", unity().get(0).msg);
        DPWeChatSDKHelper.CheckActionBackFromWeChatApp();
        assertEquals(1, unity().size());
    }

    @Test
    public void subscribeMessageWithoutWeChatSupportReportsOpenApp() {
        // No request is sent, and OnOpenApp is reported instead.
        DPWeChatSDKHelper.OneTimeSubscriptionMessage();
        assertEquals(0, sent());
        assertEquals("WeChat.OnOpenApp()", unity().get(0).msg);
    }

    @Test
    public void sharesImagesFromBase64AndUrl() throws Exception {
        // A 200 × 200 PNG, served by a local HTTP server at /a.png.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        int closedPort;
        // A port taken from a socket that is closed at once, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            // A decodable image sent as Base64 and one fetched by URL each reach sendReq, and
            // nothing is sent to Unity.
            DPWeChatSDKHelper.ShareImageToFriend(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
            DPWeChatSDKHelper.ShareImageUrlToMoments("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            assertEquals(2, sent());
            assertEquals(0, unity().size());
            ShadowBitmapFactory.setAllowInvalidImageData(false);  // as on a device: no image decodes to null
            // Bytes that decode to no image send nothing.
            DPWeChatSDKHelper.ShareImageToFriend(Base64.encodeToString("no image".getBytes(), Base64.DEFAULT));
            assertEquals(2, sent());

            // An unreachable URL sends nothing; across the two failures, one Unity message
            // appears.
            DPWeChatSDKHelper.ShareImageUrlToFriend("http://127.0.0.1:" + closedPort + "/a.png");
            assertEquals(2, sent());
            assertEquals(1, unity().size());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
