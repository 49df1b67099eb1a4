/*
 * Test fixture that builds a resumed activity and makes the named app the one GDTADManager knows.
 * It puts a VisibleWebView inside a FrameLayout as the content and leaves the window visible and
 * focused, with the view at 320 by 50. Tests then change focus, window visibility or the parent's
 * visibility through it and read the last URL the view loaded.
 */
package com.qq.e.v2.plugin.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.ViewRootImpl;
import android.widget.FrameLayout;

import com.qq.e.v2.managers.GDTADManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A 320x50 VisibleWebView in a shown, focused activity window of the app named. */
final class Screen {
    final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    final FrameLayout parent = new FrameLayout(controller.get());
    final VisibleWebView view;

    Screen(final String appName, AdInfo info) {
        // Runs before the view is created and laid out, as GDTADManager requires; the wrapper only
        // swaps the package name that init reads.
        GDTADManager.getInstance().init(new ContextWrapper(controller.get()) {
            @Override
            public String getPackageName() {
                return appName;
            }
        });
        view = new VisibleWebView(controller.get(), info);
        parent.addView(view);
        controller.get().setContentView(parent);
        showWindow(true);
        controller.windowFocusChanged(true);
        // Left and top stay 0, so these give a width of 320 and a height of 50, the numbers the
        // page is told.
        view.setRight(320);
        view.setBottom(50);
    }

    void showWindow(boolean shown) {
        ((ViewRootImpl) parent.getRootView().getParent()).dispatchAppVisibility(shown);
        // The visibility change is delivered through the main looper, so it must run before
        // callers check its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastCall() {
        // callJs goes through loadUrl, so this is the last page call, or null if none was made.
        return shadowOf(view).getLastLoadedUrl();
    }
}
