/*
 * Routes a WebView's navigation and page-finish events to the VisibleWebView it is attached to.
 * Both callbacks cast the view, so the client only works when installed on a VisibleWebView.
 */
package com.qq.e.v2.plugin.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands bridge URLs to the view's JsBridge and tells a loaded page its visibility.
 */
class WebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return ((VisibleWebView) view).getDispatcher().handleUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((VisibleWebView) view).checkVisibility();
    }
}
