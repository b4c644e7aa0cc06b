/*
 * Tests crash reporting and key-event posting on the activity that HostTest provides. Exceptions
 * sent through CallSendException show up in Host's CrashReport log, but only while mIsBuglyOn is
 * true. CallLogKeyEvent posts a JSON body to the URL in the static OUtil.keyEventUrl, which the
 * third test points at a local HTTP server. The @After method clears that static URL so that no
 * other test posts to a server stopped here.
 */
package com.quanetra.plugin.oceansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends HostTest {

    @After
    public void forgetKeyEventUrl() {
        OUtil.keyEventUrl = null;
    }

    @Test
    public void buglyStartsWithItsKeyAndReportsExceptions() {
        // The crash reporter has already been started with the channel's key by the time the test
        // runs.
        assertTrue(Host.log("CrashReport").contains("initCrashReport playwith-bugly-key"));
        activity.CallSendException("boom at level 3");
        assertTrue(Host.log("CrashReport").contains("boom at level 3"));
    }

    @Test
    public void buglyOffDropsExceptions() {
        activity.mIsBuglyOn = false;
        activity.CallSendException("dropped text");
        assertFalse(Host.log("CrashReport").contains("dropped text"));
    }

    @Test
    public void keyEventIsPostedAsJsonAndAnEmptyOneIsNot() throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back when the URL is built below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/event", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            OUtil.keyEventUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/event";
            activity.CallLogKeyEvent("");
            activity.CallLogKeyEvent("tutorial_done");
            // poll waits up to 10 seconds for the body. On a timeout it gives null, and building
            // the JSONObject then fails the test.
            JSONObject event = new JSONObject(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("tutorial_done", event.getString("Event"));
            assertEquals("playwith", event.getString("channel_id"));
            assertEquals("android", event.getString("platform"));
            assertTrue(event.has("android_id") && event.has("imei"));
            // Only one body arrives, so the empty event name sent first produced no post.
            assertEquals(null, bodies.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }
}
