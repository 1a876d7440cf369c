/*
 * Tests the privacy consent screen DPChinaPIPLActivity. It asks a policy server for the current
 * version, then either shows a privacy, update or decline popup or hands off to the Unity
 * activity. All HTTPS traffic goes to a local MockWebServer acting as a tunnelling proxy. Each
 * request first arrives as CONNECT and is then upgraded to TLS with a certificate that OkHttp is
 * made to trust through a replaced Platform. The agreement flag and version in default shared
 * preferences decide which popup appears. tearDown restores the proxy selector, the platform and
 * the network builder.
 */
package com.prisania.dpchinapipl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.dalvitix.prisania.network.*;
import com.prisania.DPUnityPlayerActivity;
import java.net.*;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.X509TrustManager;
import okhttp3.internal.platform.Platform;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DPChinaPIPLTest {
    // The policy hosts are reached only through this loopback proxy, which also plays their TLS server.
    private final MockWebServer proxy = new MockWebServer();
    /**
     * Process-wide defaults saved here so tearDown can restore them.
     */
    private final ProxySelector defaultSelector = ProxySelector.getDefault();
    private final Platform defaultPlatform = Platform.get();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private DPChinaPIPLActivity activity;

    @Before
    public void setUp() throws Exception {
        // One self-signed certificate for every host under the policy domain serves both as the
        // server's key and as the only trusted root.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("*.vendor.example").build();
        HandshakeCertificates certs = new HandshakeCertificates.Builder()
                .heldCertificate(cert).addTrustedCertificate(cert.certificate()).build();
        // true makes the server expect a CONNECT first and switch to TLS only when a queued
        // response tells it to.
        proxy.useHttps(certs.sslSocketFactory(), true);
        proxy.start(InetAddress.getLoopbackAddress(), 0);
        // Every connection the app opens now goes through the proxy's port.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getPort())));
        // OkHttp trusts only the test certificate while this platform is installed.
        Platform.Companion.resetForTests(new Platform() {
            @Override public X509TrustManager platformTrustManager() { return certs.trustManager(); }
        });
        // A new NetworkBuilder is installed before and after each test, so no network setup
        // carries over from one test to the next.
        NetworkUtil.INSTANCE.setNetworkBuilder(new NetworkBuilder());
    }

    @After
    public void tearDown() throws Exception {
        ProxySelector.setDefault(defaultSelector);
        Platform.Companion.resetForTests(defaultPlatform);
        NetworkUtil.INSTANCE.setNetworkBuilder(new NetworkBuilder());
        proxy.shutdown();
    }

    /** Launches the consent screen; the server answers status and body, or is unreachable (no body). */
    private void launch(int status, String body) throws Exception {
        // A null body means the server is unreachable: shutting it down makes the connection fail.
        if (body == null) {
            proxy.shutdown();
        } else {
            // The first response answers the CONNECT and switches the tunnel to TLS; the second
            // answers the real request.
            proxy.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END));
            proxy.enqueue(new MockResponse().setResponseCode(status).setBody(body));
        }
        // setup runs the activity up to resumed; the loop then waits up to about 10 s (400 × 25
        // ms), running the main looper, until a popup appears or the activity finishes.
        activity = Robolectric.buildActivity(DPChinaPIPLActivity.class).setup().get();
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == null && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Waits up to 5 s for the next request and returns its request line; the CONNECT comes before
     * the GET.
     */
    private String request() throws Exception { return proxy.takeRequest(5, TimeUnit.SECONDS).getRequestLine(); }

    private Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    private String label() { return ((TextView) activity.findViewById(R.id.txtStaging)).getText().toString(); }

    private void assertPopup(int message) {
        TextView text = dialog().findViewById(R.id.txtPopupMsg);
        // The expected text is the string resource with each of the pairs pP, Pp, tT, Tt, cC and
        // Cc replaced by two spaces, which keeps the length the same; the shown text must match
        // that exactly.
        assertEquals(app.getString(message).replaceAll("pP|Pp|tT|Tt|cC|Cc", "  "), "" + text.getText());
    }

    private void clickLink(int index) {
        TextView text = dialog().findViewById(R.id.txtPopupMsg);
        Spanned s = (Spanned) text.getText();
        // Links are picked by their order among the clickable spans of the popup text.
        s.getSpans(0, s.length(), ClickableSpan.class)[index].onClick(text);
    }

    private void assertHandedOff() {
        // Handing off means starting the Unity activity and finishing this one.
        assertEquals(DPUnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsPrivacyPopupWithLinksAndAcceptHandsOff() throws Exception {
        launch(200, "{\"version\":3,\"privacyPolicyUrl\":\"https://p.vendor.example/v3\"}");
        // The policy host is reached through a CONNECT on port 443, then asked for its privacy
        // path.
        assertEquals("CONNECT api.vendor.example:443 HTTP/1.1", request());
        assertEquals("GET /gms/privacy/ HTTP/1.1", request());
        // Outside the staging tier the label is empty.
        assertEquals("", label());
        assertPopup(R.string.txtMsg_PrivacyPopup);
        clickLink(0);
        // The first link opens the privacy URL from the server's JSON in a WebView placed inside
        // the popup.
        WebView web = (WebView) ((ViewGroup) dialog().findViewById(R.id.webViewParent)).getChildAt(0);
        assertEquals("https://p.vendor.example/v3", shadowOf(web).getLastLoadedUrl());
        // A D-pad left press on the popup is passed to the page as a JavaScript call.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("javascript:AppNotify('tv_left=true')", shadowOf(web).getLastLoadedUrl());

        dialog().findViewById(R.id.btnAccept).performClick();
        // Accepting stores the agreement together with the version the server sent.
        assertTrue(prefs.getBoolean("AgreedLegalAgreementsKey", false));
        assertEquals(3, prefs.getInt("AgreedLegalAgreementsVersionKey", 0));
        assertHandedOff();
    }

    @Test
    public void badJsonIsAFailureAndSecondDeclineClosesTheTask() throws Exception {
        // A JSON array is not the expected object, yet the first-launch popup still appears.
        launch(200, "[]");
        assertPopup(R.string.txtMsg_PrivacyPopup);
        dialog().findViewById(R.id.btnDecline).performClick();
        // The first decline brings the decline popup; declining again finishes the activity
        // without saving an agreement.
        assertPopup(R.string.txtMsg_PrivacyDeclinePopup);
        dialog().findViewById(R.id.btnDecline).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("AgreedLegalAgreementsKey"));
    }

    @Test
    public void laterLaunchGoesStraightToUnityEvenWhenTheServerFails() throws Exception {
        // An earlier agreement for version 2, together with a failing server, means no popup at
        // all.
        prefs.edit().putBoolean("AgreedLegalAgreementsKey", true).putInt("AgreedLegalAgreementsVersionKey", 2).commit();
        launch(500, "{\"version\":3}");
        assertNull(dialog());
        assertHandedOff();
    }

    @Test
    public void agreementForAnOlderVersionShowsUpdatePopup() throws Exception {
        // A server version of 3, above the stored 2, asks again with the update popup.
        prefs.edit().putBoolean("AgreedLegalAgreementsKey", true).putInt("AgreedLegalAgreementsVersionKey", 2).commit();
        launch(200, "{\"version\":3}");
        assertPopup(R.string.txtMsg_PrivacyUpdatePopup);
    }

    @Test
    public void withCategoryBrowserLinkOpensTheBrowser() throws Exception {
        // Adds the CATEGORY_BROWSER meta-data to the activity's manifest entry before launch.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, DPChinaPIPLActivity.class), 0);
        info.metaData = new Bundle();
        info.metaData.putBoolean(DPChinaPIPLFactory.CATEGORY_BROWSER, true);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        // With the server unreachable, the second link opens a fixed policy address in the browser
        // through ACTION_VIEW instead of the in-popup WebView, which stays empty.
        launch(0, null);
        clickLink(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://business.vendor.example/privacy/ca/ott-privacy/android", view.getDataString());
        assertEquals(0, ((ViewGroup) dialog().findViewById(R.id.webViewParent)).getChildCount());
    }

    @Test
    public void stagingTierShowsLabelAndAsksStagingServer() throws Exception {
        // The TestModeTierType preference set to Staging shows a STAGING label and sends the
        // request to the staging host.
        prefs.edit().putString("TestModeTierType", "Staging").commit();
        launch(404, "");
        assertEquals("STAGING", label());
        assertEquals("CONNECT staging-api.vendor.example:443 HTTP/1.1", request());
    }
}
