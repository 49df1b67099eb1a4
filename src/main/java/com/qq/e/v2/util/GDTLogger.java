/*
 * Static logging helpers writing at debug, warning and error level under one tag; report also logs
 * the throwable's stack trace.
 */
package com.qq.e.v2.util;

import android.util.Log;

/**
 * The library's log, written to android.util.Log under one tag.
 */
public final class GDTLogger {

    private static final String TAG = "gdt_ad_mob";


    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void report(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}
