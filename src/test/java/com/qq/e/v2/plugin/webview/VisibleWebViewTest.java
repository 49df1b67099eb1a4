/*
 * Checks VisibleWebView's cache setup and the onVisibilityChanged calls it sends to its page. The
 * page is told visible, width and height as strings, and only after tracking is enabled. From then
 * on, each change in the parent's visibility, window focus, window visibility or the view's size
 * sends a fresh call, and so does a finished page load. With the game app name, losing window
 * focus does not make the ad count as hidden.
 */
package com.qq.e.v2.plugin.webview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebSettings;

import com.qq.e.v2.plugin.ad.AdPosition;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisibleWebViewTest {

    private static final AdInfo AD = new AdInfo("p1", AdPosition.BANNER, "top");

    /**
     * Width is always 320 because Screen fixes it; only the visible flag and the height vary.
     */
    private static void assertCall(Screen s, String visible, int height) {
        assertEquals("javascript:onVisibilityChanged(\"" + visible + "\",\"320\",\"" + height + "\")", s.lastCall());
    }

    @Test
    public void configureCacheMakesDirUnderExternalElseAppCache() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        VisibleWebView view = new VisibleWebView(activity, AD);
        view.configureCache();
        // A second call finds the directory already there and must not fail.
        view.configureCache();
        assertTrue(new File(activity.getExternalCacheDir(), "gdtadmobwebcache").isDirectory());
        WebSettings settings = view.getSettings();
        assertTrue(settings.getDomStorageEnabled() && settings.getAllowFileAccess());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        // With no external cache dir, the same directory is made under the app's cache dir
        // instead.
        new VisibleWebView(new ContextWrapper(activity) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        }, AD).configureCache();
        assertTrue(new File(activity.getCacheDir(), "gdtadmobwebcache").isDirectory());
    }

    @Test
    public void pageLearnsStateOnlyOnceTrackingIsOn() {
        Screen s = new Screen("com.example.app", AD);
        // No call is made before tracking is on, even though the screen is already shown and
        // focused.
        assertNull(s.lastCall());
        s.view.enableTracking(true);
        s.view.checkVisibility();
        assertCall(s, "true", 50);
        s.parent.setVisibility(View.INVISIBLE);
        assertCall(s, "false", 50);
        s.parent.setVisibility(View.VISIBLE);
        assertCall(s, "true", 50);
        s.controller.windowFocusChanged(false);
        assertCall(s, "false", 50);
        // A size change while hidden still sends a call, keeping visible false but giving the new
        // height of 60.
        s.view.setBottom(60);
        assertCall(s, "false", 60);
        s.controller.windowFocusChanged(true);
        assertCall(s, "true", 60);
        s.showWindow(false);
        assertCall(s, "false", 60);
        s.showWindow(true);
        // After the window is shown again, loading a page and finishing it makes WebClient send
        // the current state to the new page.
        s.view.loadUrl("about:blank");
        s.view.getWebViewClient().onPageFinished(s.view, "about:blank");
        assertCall(s, "true", 60);
    }

    @Test
    public void gameAppNeedsNoWindowFocus() {
        Screen s = new Screen("com.example.game", AD);
        s.view.enableTracking(true);
        // Losing focus and growing to 60 still leave this app's ad visible.
        s.controller.windowFocusChanged(false);
        s.view.setBottom(60);
        assertCall(s, "true", 60);
        s.parent.setVisibility(View.INVISIBLE);
        s.parent.setVisibility(View.VISIBLE);
        assertCall(s, "true", 60);
        s.showWindow(false);
        s.showWindow(true);
        // Hiding and reshowing the window leaves the last call at true.
        assertCall(s, "true", 60);
        s.view.checkVisibility();
        assertCall(s, "false", 60);
    }
}
