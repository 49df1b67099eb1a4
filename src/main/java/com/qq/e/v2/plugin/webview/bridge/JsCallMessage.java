/*
 * Builds the JavaScript expression that JsBridge.callJs loads: the function name followed by its
 * arguments, each passed through JSONObject.quote so that quotes or backslashes in a value stay
 * inside its string literal.
 */
package com.qq.e.v2.plugin.webview.bridge;

import org.json.JSONObject;

/**
 * A call of the page's function with string arguments, e.g. onVisibilityChanged("true","320","50").
 */
public final class JsCallMessage {

    private final String function;
    private final String[] args;

    public JsCallMessage(String function, String... args) {
        this.function = function;
        this.args = args;
    }

    public String toScript() {
        StringBuilder sb = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Comma before every argument but the first: function f with arguments a and b gives
            // f("a","b"), and no arguments give f().
            sb.append(i == 0 ? "" : ",").append(JSONObject.quote(args[i]));
        }
        return sb.append(')').toString();
    }
}
