/*
 * Keeps the application context in a static field once the app is created, so static helpers can
 * reach it; getAppContext returns null before onCreate.
 */
package jp.co.oblato.monsterstrike;

import android.app.Application;
import android.content.Context;

public class MonsterStrikeApplication extends Application {
	private static Context appContext = null;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}
}
