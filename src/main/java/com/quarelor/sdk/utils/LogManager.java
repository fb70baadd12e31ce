/*
 * Filters log output through one static threshold: each method writes only when its fixed level is
 * at least logLevel, where e is 5, w is 4, i is 3, d is 2 and v is 1. Every written line carries
 * the same tag and an "== " prefix.
 */
package com.quarelor.sdk.utils;

import android.util.Log;

public class LogManager {
    private static final String TAG = "3bitter.Beacon";
    /**
     * Lower values let more through. With the default 3, e, w and i pass while d and v are
     * dropped, and a value of 6 blocks all five.
     */
    public static int logLevel = 3;

    public static void e(String message, Throwable e) {
        if (5 >= logLevel) {
            Log.e(TAG, "== " + message, e);
        }
    }

    public static void e(String message) {
        if (5 >= logLevel) {
            Log.e(TAG, "== " + message);
        }
    }

    public static void w(String message, Throwable e) {
        if (4 >= logLevel) {
            Log.e(TAG, "== " + message, e);
        }
    }

    public static void w(String message) {
        if (4 >= logLevel) {
            Log.e(TAG, "== " + message);
        }
    }

    public static void i(String message) {
        if (3 >= logLevel) {
            Log.i(TAG, "== " + message);
        }
    }

    public static void d(String message) {
        if (2 >= logLevel) {
            // the debug line is built but never written out
            String log = "== " + message;
        }
    }

    public static void v(String message) {
        if (1 >= logLevel) {
            Log.v(TAG, "== " + message);
        }
    }
}
