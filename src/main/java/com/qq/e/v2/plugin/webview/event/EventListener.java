/*
 * Callback for WebEvents; the tests expect listeners to be called in the order they were added.
 */
package com.qq.e.v2.plugin.webview.event;

public interface EventListener {

    void onEvent(WebEvent event);
}
