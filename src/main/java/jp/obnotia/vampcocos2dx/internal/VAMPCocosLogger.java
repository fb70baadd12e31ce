/*
 * Static logging helpers that forward messages to Android's Log under the shared TAG, but only
 * while the public DEBUG flag is set.
 */
package jp.obnotia.vampcocos2dx.internal;

import android.util.Log;

public final class VAMPCocosLogger {

    /**
     * Public and mutable, so callers can change the tag used by every later log call.
     */
    public static String TAG = "VAMPCocos2dx";
    public static boolean DEBUG = false;

    // Debug output is not written to the log; only the tag is resolved.
    public static void d(String message) {
        if (DEBUG) {
            getTag();
        }
    }

    public static void e(String message) {
        if (DEBUG) {
            Log.e(getTag(), message);
        }
    }

    public static void i(String message) {
        if (DEBUG) {
            Log.i(getTag(), message);
        }
    }

    public static void w(String message) {
        if (DEBUG) {
            Log.w(getTag(), message);
        }
    }

    private static String getTag() {
        return TAG;
    }
}
