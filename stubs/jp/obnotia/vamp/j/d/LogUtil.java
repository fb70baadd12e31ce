/*
 * Stand-in for the VAMP ad SDK's internal logger (an ad service, not here): writes to Android's log.
 */
package jp.obnotia.vamp.j.d;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "VAMP";

	/** Verbose. */
	public static void v(String message, boolean force) {
		Log.v(TAG, message);
	}

	/** Debug. */
	public static void d(String message, boolean force) {
		Log.d(TAG, message);
	}

	/** Info. */
	public static void i(String message, boolean force) {
		Log.i(TAG, message);
	}

	/** Warning. */
	public static void w(String message, boolean force) {
		Log.w(TAG, message);
	}

	/** Warning with its cause. */
	public static void w(String message, Throwable th, boolean force) {
		Log.w(TAG, message, th);
	}

	/** Error. */
	public static void e(String message, boolean force) {
		Log.e(TAG, message);
	}

	/** Error with its cause. */
	public static void e(String message, Throwable th, boolean force) {
		Log.e(TAG, message, th);
	}
}
