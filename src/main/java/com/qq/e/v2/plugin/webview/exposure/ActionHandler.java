/*
 * Contract JsBridge dispatches to: getAction names the bridge host the handler serves, and handle
 * receives the view and the parsed request.
 */
package com.qq.e.v2.plugin.webview.exposure;

import com.qq.e.v2.plugin.webview.VisibleWebView;
import com.qq.e.v2.plugin.webview.bridge.JsRequest;

/**
 * Native side of one bridge action that a page calls.
 */
public interface ActionHandler {

    String getAction();

    void handle(VisibleWebView view, JsRequest request);
}
