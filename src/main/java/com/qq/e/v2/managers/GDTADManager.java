/*
 * Holds one process-wide record of the host app, built from the Context given to init and read
 * through getAppStatus. getAppStatus returns null until init runs, and each later init replaces
 * the record, so the package name from the last init is the one in effect.
 */
package com.qq.e.v2.managers;

import android.content.Context;

/**
 * Singleton that knows the host app. init must run before any VisibleWebView is laid out.
 */
public final class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private AppStatus appStatus;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    private GDTADManager() {
    }

    public void init(Context context) {
        this.appStatus = new AppStatus(context.getPackageName());
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public static final class AppStatus {

        private final String appName;

        AppStatus(String appName) {
            this.appName = appName;
        }

        /** The host app's package name. */
        public String getAPPName() {
            return appName;
        }
    }
}
