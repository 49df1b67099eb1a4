/*
 * Kinds of ad placement; ReportManager sends the constant's name as adposition.
 */
package com.qq.e.v2.plugin.ad;

public enum AdPosition {
    BANNER, INTERSTITIAL
}
