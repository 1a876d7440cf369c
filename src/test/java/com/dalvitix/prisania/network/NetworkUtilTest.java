/*
 * Checks both sides of NetworkUtil's debug switch against a local server that answers 204 with no
 * body. With a plain builder, no NetworkUtil log line may appear. After
 * EvalSdkConfig.setToDebugEnv, the log must hold the request line and the status code.
 */
package com.dalvitix.prisania.network;

import static org.junit.Assert.*;

import com.prisania.abcplugin.eval.EvalSdkConfig;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    @Test
    public void debugEnvLogsRequestsAndAPlainBuilderDoesNot() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        try {
            // Setting a builder drops any cached client, so the first call is made by a non-debug
            // client.
            NetworkUtil.INSTANCE.setNetworkBuilder(new NetworkBuilder());
            NetworkUtil.INSTANCE.getHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
            assertTrue(ShadowLog.getLogsForTag("NetworkUtil").isEmpty());

            EvalSdkConfig.setToDebugEnv();
            NetworkUtil.INSTANCE.getHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
            String logs = ShadowLog.getLogsForTag("NetworkUtil").toString();
            assertTrue(logs, logs.contains("GET " + url) && logs.contains("204"));
        } finally {
            server.stop(0);
        }
    }
}
