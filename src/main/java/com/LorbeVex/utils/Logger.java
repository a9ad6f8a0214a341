/*
 * Static shortcuts to android.util.Log: log writes debug, info writes info, warn writes warning, e
 * writes error and trace writes verbose. The one-argument forms use the app's fixed tag.
 */
package com.LorbeVex.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "LorbeVex";

    public static void log(String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
