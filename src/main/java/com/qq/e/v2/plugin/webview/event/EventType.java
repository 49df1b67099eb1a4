/*
 * Kinds of WebEvent; Exposured is the one the exposure bridge action produces.
 */
package com.qq.e.v2.plugin.webview.event;

public enum EventType {
    Exposured
}
