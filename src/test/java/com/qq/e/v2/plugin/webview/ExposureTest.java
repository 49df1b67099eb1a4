/*
 * Drives the exposure path end to end. A page call is simulated by handing a gdtbridge URL to the
 * view's WebViewClient; the registered exposure handler runs, listeners hear a WebEvent, and
 * ReportManager posts to a local HTTP server. Each test starts that server on a free port and
 * records the request bodies in a queue. Reports are sent from a background thread, so every
 * server-side check polls the queue with a timeout. The queue's first-in-first-out order is what
 * proves that earlier calls produced no report.
 */
package com.qq.e.v2.plugin.webview;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.net.Uri;
import android.view.View;

import com.qq.e.v2.plugin.ad.AdPosition;
import com.qq.e.v2.plugin.report.ReportManager;
import com.qq.e.v2.plugin.webview.exposure.ActionHandler;
import com.qq.e.v2.plugin.webview.exposure.ExposureHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExposureTest {

    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startReportServer() throws Exception {
        // stands in for the ad network's report server
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Keeps each raw body, so tests can compare the exact JSON that ReportManager sent.
        server.createContext("/report", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // Status 200 with length -1 sends no body; ReportManager counts the 200 as accepted.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // ReportManager is a process-wide singleton, so each test points it at its own server's
        // port before any report is made.
        ReportManager.getInstance().setReportUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    }

    @After
    public void stopReportServer() {
        server.stop(0);
    }

    /**
     * Every Screen re-inits the shared GDTADManager, so the app name of the latest screen is the
     * one in effect.
     */
    private static Screen screen(String appName, AdPosition position) {
        Screen s = new Screen(appName, new AdInfo("p1", position, "top"));
        s.view.addHandlers(Collections.<ActionHandler>singletonList(ExposureHandler.getInstance()));
        return s;
    }

    /**
     * Adds the braces here, so viewIds is the inside of the JSON object, and returns whether the
     * client consumed the URL.
     */
    private static boolean call(Screen s, String action, String viewIds) {
        return s.view.getWebViewClient().shouldOverrideUrlLoading(s.view,
                "gdtbridge://" + action + "?params=" + Uri.encode("{" + viewIds + "}"));
    }

    private void assertReported(String viewId) throws InterruptedException {
        // Checks only the start of the body. A poll that times out returns null, and the test then
        // fails with an exception.
        assertTrue(reports.poll(10, SECONDS).startsWith("{\"viewid\":[\"" + viewId + "\"]"));
    }

    @Test
    public void exposureReachesListenersAndReportServer() throws Exception {
        Screen s = screen("com.example.app", AdPosition.BANNER);
        List<String> heard = new ArrayList<>();
        s.view.addListener(event -> heard.add("first " + event.getType() + event.getParams()));
        s.view.addListener(event -> heard.add("second " + event.getType() + event.getParams()));
        assertTrue(call(s, "exposure", "\"viewid\":[\"a\",\"b\"]"));
        // Both listeners get the same event, in the order they were added.
        assertEquals("[first Exposured{\"viewid\":[\"a\",\"b\"]}, second Exposured{\"viewid\":[\"a\",\"b\"]}]",
                heard.toString());
        assertEquals("{\"viewid\":[\"a\",\"b\"],\"posid\":\"p1\",\"adposition\":\"BANNER\",\"position\":\"top\"}",
                reports.poll(10, SECONDS));
    }

    @Test
    public void bannerReportsOnlyWhenShownOnScreenOtherPositionsAlways() throws Exception {
        Screen s = screen("com.example.app", AdPosition.BANNER);
        // The two calls below must not reach the server. An unfocused window and a view moved 1000
        // px down both make a banner count as not shown. If either were reported, the queue would
        // hand it to assertReported before game.
        s.controller.windowFocusChanged(false);
        call(s, "exposure", "\"viewid\":[\"unfocused\"]");
        s.controller.windowFocusChanged(true);
        s.view.setTranslationY(1000);
        call(s, "exposure", "\"viewid\":[\"offscreen\"]");
        // With this app name, the banner is expected to report even though the window is
        // unfocused.
        s = screen("com.example.game", AdPosition.BANNER);
        s.controller.windowFocusChanged(false);
        call(s, "exposure", "\"viewid\":[\"game\"]");
        assertReported("game");
        s = screen("com.example.app", AdPosition.INTERSTITIAL);
        // Hiding the parent does not stop an interstitial from reporting.
        s.parent.setVisibility(View.GONE);
        call(s, "exposure", "\"viewid\":[\"interstitial\"]");
        assertReported("interstitial");
    }

    @Test
    public void bridgeLoadsOtherUrlsAndDropsBadCalls() throws Exception {
        Screen s = screen("com.example.app", AdPosition.INTERSTITIAL);
        assertFalse(s.view.getWebViewClient().shouldOverrideUrlLoading(s.view, "https://example.com/ad"));
        assertTrue(call(s, "unknown", "\"viewid\":[\"unknown\"]"));
        // Empty braces give params with no viewid; the URL is consumed, but no report is expected.
        assertTrue(call(s, "exposure", ""));
        call(s, "exposure", "\"viewid\":[\"last\"]");
        assertReported("last");
        // Waits briefly to show that neither the unknown action nor the empty call produced a late
        // report.
        assertNull(reports.poll(200, MILLISECONDS));
    }
}
