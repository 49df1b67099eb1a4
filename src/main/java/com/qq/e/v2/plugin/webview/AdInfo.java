/*
 * Immutable description of the ad a VisibleWebView shows: its position id, placement kind and
 * position string, the same three values ReportManager.ReportInfo carries to the report server.
 */
package com.qq.e.v2.plugin.webview;

import com.qq.e.v2.plugin.ad.AdPosition;

/**
 * The ad that a VisibleWebView shows.
 */
public final class AdInfo {

    private final String posId;
    private final AdPosition adPosition;
    private final String position;

    public AdInfo(String posId, AdPosition adPosition, String position) {
        this.posId = posId;
        this.adPosition = adPosition;
        this.position = position;
    }

    public String getPosId() {
        return posId;
    }

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public String getPosition() {
        return position;
    }
}
