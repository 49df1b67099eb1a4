/*
 * A WebView that works out whether it is really seen on screen and sends that state to page script
 * through its JsBridge as an onVisibilityChanged call with visible, width and height. Each view or
 * window callback rebuilds the state from this view's flag, every ancestor's flag, the window's
 * visibility and, in most paths, window focus. For the app name com.example.game, window focus is
 * dropped from the check, except in onWindowFocusChanged. Nothing is sent until enableTracking
 * sets started. addHandlers registers ActionHandlers on the bridge under their action names, and
 * dispatchEvent passes WebEvents to listeners in the order they were added.
 */
package com.qq.e.v2.plugin.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qq.e.v2.managers.GDTADManager;
import com.qq.e.v2.plugin.webview.event.EventListener;
import com.qq.e.v2.plugin.webview.event.WebEvent;
import com.qq.e.v2.plugin.webview.bridge.JsBridge;
import com.qq.e.v2.plugin.webview.bridge.JsCallMessage;
import com.qq.e.v2.plugin.webview.exposure.ActionHandler;
import com.qq.e.v2.util.GDTLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("ViewConstructor")
public class VisibleWebView extends WebView {

    private List<EventListener> listeners = new ArrayList<EventListener>();
    private boolean started;
    /**
     * Built with this view before the constructor body runs, so one bridge per view serves both
     * notifyVisibility and addHandlers.
     */
    private JsBridge dispatcher = new JsBridge(this);
    private final AdInfo config;

    public VisibleWebView(Context context, AdInfo info) {
        super(context);
        setWebViewClient(new WebClient());
        this.config = info;
    }

    /**
     * While started is false, changes are dropped, not queued. All three values reach script as
     * strings, e.g. "true", "320", "50".
     */
    private void notifyVisibility(boolean visible, int width, int height) {
        if (started)
            dispatcher.callJs(new JsCallMessage("onVisibilityChanged", String.valueOf(visible),
                    String.valueOf(width), String.valueOf(height)));
    }

    // to see if all the ancestors of the webview is really visible
    private boolean isReallyVisible(View inFocusView, int focusVisibilty) {
        View iterator;
        int tabs;
        boolean ret = true;

        iterator = this;
        tabs = 0;
        // Walks up from this view while each parent is a View, so it stops at the root whose
        // parent is not a View. It returns false at the first step that is not VISIBLE, and
        // inFocusView is judged by focusVisibilty instead of its own flag.
        while (iterator != null) {

            // the changed view is about to become invisible
            if (iterator == inFocusView && focusVisibilty != View.VISIBLE) {
                ret = false;
                break;
            }

            if (iterator.getVisibility() != View.VISIBLE) {
                ret = false;
                break;
            }

            // tabs only counts depth for this log line.
            GDTLogger.d(tabs++ + "\titer:" + iterator + ";parent:" + iterator.getParent());
            iterator = (iterator.getParent() == null) ? null : (iterator.getParent() instanceof View)
                    ? (View) iterator.getParent()
                    : null;
        }

        return ret;
    }

    public final JsBridge getDispatcher() {
        return dispatcher;
    }

    public final void dispatchEvent(WebEvent event) {
        if (listeners != null) {
            for (EventListener eventListener : listeners) {
                eventListener.onEvent(event);
            }
        }
    }

    public final void addListener(EventListener l) {
        listeners.add(l);
    }

    public final void addHandlers(Collection<ActionHandler> list) {
        for (ActionHandler h : list) {
            dispatcher.registerHandler(h.getAction(), h);
        }
    }

    /**
     * started stays true from here on, since no method in this class clears it.
     */
    public final void enableTracking(boolean b) {
        this.started = true;
    }

    public final void configureCache() {
        WebSettings settings = this.getSettings();
        // The external cache dir is used on API 8 (FROYO) and up; below that, or when it returns
        // null (e.g. storage not mounted), the internal cache dir is used.
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? getContext().getExternalCacheDir() : null;
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        File d = new File(dir, "gdtadmobwebcache");
        // mkdirs also creates any missing parents on first use.
        if (!d.exists()) {
            d.mkdirs();
        }
        String cachePath = d.getAbsolutePath();
        GDTLogger.d("cach-PATH=" + cachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCachePath(cachePath);
        // 1024 * 1024 * 8 = 8 MiB app cache limit.
        settings.setAppCacheMaxSize(1024L * 1024L * 8L);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Unlike the callbacks below, this check always requires window focus, whatever the app name.
     */
    protected final void checkVisibility() {
        if (started)
            notifyVisibility(isReallyVisible(null, VISIBLE) && getWindowVisibility() == VISIBLE && hasWindowFocus(),
                    getWidth(), getHeight());
    }

    public final List<EventListener> getListeners() {
        return listeners;
    }

    public final AdInfo getConfig() {
        return config;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fires on layout size changes so script receives the new width and height along with the
        // current visibility.
        boolean isVisible = isReallyVisible(null, VISIBLE);

        GDTLogger.d("ReallyVisiblity@onWindowFocusChanged" + isVisible);
        String appName = GDTADManager.getInstance().getAppStatus().getAPPName();
        // For com.example.game, window focus is left out of the condition, so an unfocused but
        // shown window still counts as visible.
        if ("com.example.game".equals(appName)) {
            notifyVisibility(getWindowVisibility() == View.VISIBLE && isVisible, getWidth(), getHeight());
        } else {
            notifyVisibility(getWindowVisibility() == View.VISIBLE && isVisible && hasWindowFocus(), getWidth(),
                    getHeight());
        }

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        GDTLogger.d("webview-onVisibilityChanged" + visibility + ":" + getVisibility());
        // changedView may be this view or any ancestor; passing its new visibility lets the walk
        // use that value for it.
        boolean isVisible = isReallyVisible(changedView, visibility);
        GDTLogger.d("ReallyVisiblity@onVisibilityChanged" + isVisible);
        String appName = GDTADManager.getInstance().getAppStatus().getAPPName();
        if ("com.example.game".equals(appName)) {
            notifyVisibility(isVisible && getWindowVisibility() == View.VISIBLE, getWidth(), getHeight());
        } else {
            notifyVisibility(isVisible && getWindowVisibility() == View.VISIBLE && hasWindowFocus(), getWidth(),
                    getHeight());
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        GDTLogger.d("webview-windownWindowFocusChanged" + hasWindowFocus);
        boolean isVisible = isReallyVisible(null, VISIBLE);
        GDTLogger.d("ReallyVisiblity@onWindowFocusChanged" + isVisible);
        // Uses the focus flag passed in rather than hasWindowFocus(), and requires it for every
        // app.
        notifyVisibility(getWindowVisibility() == View.VISIBLE && isVisible && hasWindowFocus, getWidth(), getHeight());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        GDTLogger.d("webview-onWindowVisibilityChanged" + visibility);
        boolean isVisible = isReallyVisible(null, VISIBLE);
        GDTLogger.d("ReallyVisiblity@onWindowVisibilityChanged" + isVisible);
        String appName = GDTADManager.getInstance().getAppStatus().getAPPName();
        if ("com.example.game".equals(appName)) {
            // Uses the passed window visibility rather than getWindowVisibility(), since that is
            // the value being reported.
            notifyVisibility(visibility == View.VISIBLE && isVisible, getWidth(), getHeight());
        } else {
            notifyVisibility(visibility == View.VISIBLE && hasWindowFocus() && isVisible, getWidth(), getHeight());
        }
    }
}
