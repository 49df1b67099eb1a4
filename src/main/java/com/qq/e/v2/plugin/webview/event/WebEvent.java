/*
 * Immutable event delivered to EventListeners, made of its type and JSON params, which in the
 * tests are the bridge call's params unchanged.
 */
package com.qq.e.v2.plugin.webview.event;

import org.json.JSONObject;

public final class WebEvent {

    private final EventType type;
    private final JSONObject params;

    public WebEvent(EventType type, JSONObject params) {
        this.type = type;
        this.params = params;
    }

    public EventType getType() {
        return type;
    }

    public JSONObject getParams() {
        return params;
    }
}
