/*
 * Posts one JSON exposure report per call to the address last given to setReportUrl. Each report
 * runs on its own new thread, so the caller never waits on the network. The singleton's URL is the
 * only shared state, and report copies it before starting the thread. The outcome reaches the
 * optional Callback as a boolean on that thread, and failures are logged instead of thrown.
 */
package com.qq.e.v2.plugin.report;

import com.qq.e.v2.plugin.ad.AdPosition;
import com.qq.e.v2.util.GDTLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends exposure reports to the ad network's report server, whose address the caller sets.
 */
public final class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    private volatile String reportUrl;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    private ReportManager() {
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    /** Told whether the report server took a report. */
    public interface Callback {
        void onResult(boolean accepted);
    }

    public static final class ReportInfo {
        final String posId;
        final AdPosition adPosition;
        final String position;

        public ReportInfo(String posId, AdPosition adPosition, String position) {
            this.posId = posId;
            this.adPosition = adPosition;
            this.position = position;
        }
    }

    /** POSTs the view ids and the ad as JSON off the calling thread; callback may be null. */
    public void report(final List<String> viewIds, final ReportInfo info, final Callback callback) {
        // Read on the calling thread, so a setReportUrl made after this call does not redirect
        // this report; a null URL makes new URL throw, which ends as a logged failure and false.
        final String url = reportUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean accepted = false;
                try {
                    // The test compares the exact body text, so the key order set by these puts is
                    // part of the format; a null adPosition is sent as the string null.
                    JSONObject body = new JSONObject().put("viewid", new JSONArray(viewIds)).put("posid", info.posId)
                            .put("adposition", String.valueOf(info.adPosition)).put("position", info.position);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    // Any 2xx counts: 204 / 100 is 2, while 302 / 100 is 3. If an earlier step
                    // throws, accepted stays false.
                    accepted = code / 100 == 2;
                    if (!accepted)
                        GDTLogger.w("Report refused with HTTP " + code);
                } catch (Exception e) {
                    GDTLogger.report("Report failed", e);
                }
                // Reached after success and failure alike, so the callback is told exactly once
                // per report, on the gdt-report thread.
                if (callback != null)
                    callback.onResult(accepted);
            }
        }, "gdt-report").start();
    }
}
