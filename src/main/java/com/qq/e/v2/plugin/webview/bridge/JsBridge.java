/*
 * Holds the action-to-handler map that handleUrl consults when WebClient passes it a navigation
 * URL. The URL's host names the action, and its params query value, once decoded, is parsed as
 * JSON. callJs sends native-to-page calls as javascript: URLs built by JsCallMessage. A handler
 * must be registered before the page calls it, and a later registration for the same action
 * replaces the earlier one.
 */
package com.qq.e.v2.plugin.webview.bridge;

import android.net.Uri;

import com.qq.e.v2.plugin.webview.VisibleWebView;
import com.qq.e.v2.plugin.webview.exposure.ActionHandler;
import com.qq.e.v2.util.GDTLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Both ways between a VisibleWebView and its page: callJs runs a function in the page, and the
 * page calls native by loading gdtbridge://ACTION?params=URL_ENCODED_JSON.
 */
public final class JsBridge {

    public static final String SCHEME = "gdtbridge";

    private final VisibleWebView view;
    private final Map<String, ActionHandler> handlers = new HashMap<String, ActionHandler>();

    public JsBridge(VisibleWebView view) {
        this.view = view;
    }

    public void registerHandler(String action, ActionHandler handler) {
        handlers.put(action, handler);
    }

    public void callJs(JsCallMessage message) {
        view.loadUrl("javascript:" + message.toScript());
    }

    /** Runs the handler of a bridge URL; false for any other URL, which then loads as usual. */
    public boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        // Returning false lets the WebView navigate normally, for example to an https ad page.
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        ActionHandler handler = handlers.get(uri.getHost());
        if (handler == null) {
            GDTLogger.w("No handler for bridge action " + uri.getHost());
            // Still true, so an unknown bridge action is swallowed instead of being loaded as a
            // page.
            return true;
        }
        // getQueryParameter already URL-decodes the value; a missing params becomes an empty
        // object below.
        String params = uri.getQueryParameter("params");
        try {
            handler.handle(view, new JsRequest(uri.getHost(), params == null ? new JSONObject() : new JSONObject(params)));
        } catch (JSONException e) {
            // Malformed JSON skips the handler, but the URL is still consumed. Only the JSON parse
            // error is caught here; an unchecked exception thrown by a handler is not.
            GDTLogger.report("Bad params for bridge action " + uri.getHost(), e);
        }
        return true;
    }
}
