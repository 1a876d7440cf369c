/*
 * Tests PrisaniaPluginWebviewActivity under Robolectric by building it from an Intent whose extras
 * carry the page URL and display options, then driving the clients it installs on its WebView.
 * Each test reads state through the WebView shadow, the activity's views and the shadow
 * application. The request-interception test runs a real local HTTP server, which tearDown stops
 * after each test so its port does not outlive the test.
 */
package com.prisania.plugin.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PrisaniaPluginWebviewActivityTest {
    private static final String URL = "https://studio.example/a";
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread after each intercept call
     * returns, so each assertion sees the count for the requests made so far.
     */
    private int hits;
    /**
     * Client port of each request, in arrival order, used to tell whether two requests shared one
     * connection.
     */
    private final List<Integer> ports = new ArrayList<>();
    private String sentHeader;

    private static Intent page(String url) {
        return new Intent().putExtra("url", url);
    }

    /**
     * Runs only create(), so the activity is not started or resumed; the load decision and view
     * setup are checked at that stage.
     */
    private static PrisaniaPluginWebviewActivity start(Intent intent) {
        return Robolectric.buildActivity(PrisaniaPluginWebviewActivity.class, intent).create().get();
    }

    private static ShadowWebView web(PrisaniaPluginWebviewActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    /**
     * Always a main-frame, non-redirect request with one header, X-Test=1; the server handler
     * records that header to prove request headers are forwarded.
     */
    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of("X-Test", "1"); }
        };
    }

    @After
    public void tearDown() {
        // Null in every test but the interception one; stop(0) closes at once without waiting for
        // open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void loadsHttpsUrlAsTheExtrasSay() {
        PrisaniaPluginWebviewActivity a = start(page(URL)
                .putExtra("orientation", 1).putExtra("showTitle", 0).putExtra("userAgent", " Unity"));
        WebView view = a.findViewById(R.id.webview);
        assertEquals(URL, web(a).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.title_layout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(view.getSettings().getUserAgentString().endsWith(" Unity"));

        // Calls the chrome client directly, as a loaded page would, to show that the page title is
        // copied into the title view.
        web(a).getWebChromeClient().onReceivedTitle(view, "Page");
        assertEquals("Page", ((TextView) a.findViewById(R.id.title)).getText().toString());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyOrPlainHttpUrlClosesBeforeLoading() {
        // A fresh activity per URL: an empty URL and a plain http URL must both finish it with
        // nothing passed to the WebView.
        for (String url : new String[] {"", "http://studio.example/a"}) {
            PrisaniaPluginWebviewActivity a = start(page(url));
            assertTrue(a.isFinishing());
            assertNull(web(a).getLastLoadedUrl());
        }
    }

    @Test
    public void closeCallbackFiresOnceOnDestroy() {
        int[] closed = {0};
        PluginWebViewUtil.mCallback = () -> closed[0]++;
        for (int i = 0; i < 2; i++)
            Robolectric.buildActivity(PrisaniaPluginWebviewActivity.class, page(URL)).create().destroy();
        assertEquals(1, closed[0]);
    }

    @Test
    public void getRequestsGoThroughOkHttp() throws Exception {
        // Port 0 lets the system pick a free port, read back below from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits++;
            ports.add(ex.getRemoteAddress().getPort());
            sentHeader = ex.getRequestHeaders().getFirst("X-Test");
            String path = ex.getRequestURI().getPath();
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.getResponseHeaders().add("Served", "yes");
            // Sent on every response, so the 302 for /moved points at /ok; the hit count below
            // shows whether that redirect is followed.
            ex.getResponseHeaders().add("Location", "/ok");
            // Status by path: /ok gives 200, /moved gives 302, anything else 404; the body length
            // 2 matches the two bytes of "hi".
            ex.sendResponseHeaders(path.equals("/ok") ? 200 : path.equals("/moved") ? 302 : 404, 2);
            ex.getResponseBody().write("hi".getBytes());
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        PrisaniaPluginWebviewActivity a = start(page(URL));
        // No orientation extra was given here, so portrait is the default.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        WebView view = a.findViewById(R.id.webview);
        WebViewClient client = web(a).getWebViewClient();

        WebResourceResponse r = client.shouldInterceptRequest(view, request(base + "/ok", "GET"));
        // The Content-Type "text/html; charset=utf-8" is expected split into the MIME type and an
        // upper-cased encoding.
        assertEquals("text/html", r.getMimeType());
        assertEquals("UTF-8", r.getEncoding());
        assertEquals(200, r.getStatusCode());
        assertEquals("yes", r.getResponseHeaders().get("Served"));
        assertEquals("hi", new String(r.getData().readAllBytes()));
        assertEquals("1", sentHeader);

        // A 404 is not handed to the WebView (null lets it load the page itself), yet the server
        // was still hit once.
        assertNull(client.shouldInterceptRequest(view, request(base + "/gone", "GET")));
        assertEquals(2, hits);
        // The hit count rising by one, not two, shows the 302 is returned as null and its Location
        // is not fetched.
        assertNull(client.shouldInterceptRequest(view, request(base + "/moved", "GET")));
        assertEquals(3, hits);
        // ports holds the 200, 404 and 302 requests in order; equal ports at indexes 1 and 2 mean
        // the 404 response was closed so its connection went back to the pool and served the 302.
        assertEquals("the 404's connection is freed and used again", ports.get(1), ports.get(2));
        // Only GET is intercepted: the unchanged hit count shows a POST never reaches the server.
        assertNull(client.shouldInterceptRequest(view, request(base + "/ok", "POST")));
        assertEquals(3, hits);
    }

    @Test
    public void sslErrorDialogCancelsAndCloses() {
        PrisaniaPluginWebviewActivity a = start(page(URL));
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The SslError argument is null, so the dialog must be built without reading it.
        web(a).getWebViewClient().onReceivedSslError(a.findViewById(R.id.webview), handler, null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the button click posted to the main looper before the handler and activity
        // state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled());
        assertTrue(a.isFinishing());
    }

    @Test
    public void appLinkGoesToTheSystem() {
        PrisaniaPluginWebviewActivity a = start(page(URL));
        WebView view = a.findViewById(R.id.webview);
        WebViewClient client = web(a).getWebViewClient();

        // A non-http scheme is handled by the client (true) and sent to the system as an
        // ACTION_VIEW intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(view, request("weixin://dl/x", "GET")));
        Intent sent = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("weixin://dl/x", sent.getDataString());
        // An https link returns false so the WebView loads it itself; the last URL passed to
        // loadUrl is still the initial one.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://studio.example/b", "GET")));
        assertEquals(URL, web(a).getLastLoadedUrl());
    }
}
