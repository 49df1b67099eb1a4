/*
 * Value object JsBridge hands to an ActionHandler: the action is the bridge URL's host, and params
 * is the parsed query value, or an empty object when the URL had none.
 */
package com.qq.e.v2.plugin.webview.bridge;

import org.json.JSONObject;

/**
 * A page's call to a native action, with its JSON params.
 */
public final class JsRequest {

    private final String action;
    private final JSONObject params;

    public JsRequest(String action, JSONObject params) {
        this.action = action;
        this.params = params;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParams() {
        return params;
    }
}
