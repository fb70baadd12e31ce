/*
 * Stand-in for the cocos2d-x engine's activity. The engine (libmonsterstrike.so) is the host and is
 * not here: this keeps the two calls the game makes and the engine's own native start.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Throws UnsatisfiedLinkError when the engine library is absent.
		nativeInit();
	}

	/**
	 * The engine has no GL thread here: the task runs on the main looper.
	 */
	public void runOnGLThread(Runnable task) {
		new Handler(getMainLooper()).post(task);
	}

	private static native void nativeInit();
}
