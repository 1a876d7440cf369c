/*
 * Exercises OAIDHelper through its callback, which collects log lines and OAID results in two
 * lists. Initialize with a certificate string runs the whole lookup, which ends here with an empty
 * OAID. The constructor plus onSupport covers the step after the certificate check, where a
 * supplier's OAID is handed on.
 */
package com.prisania.chineseacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.prisania.DPUnityPlayerActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAIDHelperTest {
    /**
     * Log lines and OAIDs in the order the callback received them; each test instance starts with
     * both empty.
     */
    private final List<String> logs = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private final GetOAIDCallback callback = new GetOAIDCallback() {
        public void LogCallback(String log) { logs.add(log); }
        public void OnGetResult(String oaid) { results.add(oaid); }
    };

    @Before
    public void setUp() {
        // Every test starts with the app's Unity player activity created.
        Robolectric.buildActivity(DPUnityPlayerActivity.class).create();
    }

    @Test
    public void refusedCertificateDeliversEmptyOaid() {
        // With logging on, the certificate is echoed and each failed step is logged before the
        // result.
        OAIDHelper.Initialize(true, "CERT", callback);

        assertTrue(logs.contains("cert from oss:\nCERT"));
        assertTrue(logs.contains("getDeviceIds: cert init failed"));
        assertTrue(logs.contains("cert not init or check not pass"));
        // Exactly one result, and it is empty, even though the lookup failed.
        assertEquals(List.of(""), results);
    }

    @Test
    public void loggingOffReportsOnlyErrors() {
        // With logging off only errors are logged, and the result is still one empty OAID.
        OAIDHelper.Initialize(false, "CERT", callback);

        // the native library is absent: its load error is the only message
        assertEquals(1, logs.size());
        assertTrue(logs.get(0), logs.get(0).contains("msaoaidsec"));
        assertEquals(List.of(""), results);
    }

    @Test
    public void behindTheCheckSupplierOaidReachesUnity() {
        OAIDHelper helper = new OAIDHelper(false, callback);
        // A supported supplier hands its OAID to OnGetResult.
        helper.onSupport(new IdSupplierImpl() {
            @Override public boolean isSupported() { return true; }
            @Override public String getOAID() { return "0a1d"; }
        });
        // A null supplier is only logged; it adds no second result.
        helper.onSupport(null);

        assertEquals(List.of("0a1d"), results);
        assertTrue(logs.contains("onSupport: supplier is null"));
    }
}
