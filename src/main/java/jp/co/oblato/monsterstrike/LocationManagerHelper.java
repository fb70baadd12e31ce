package jp.co.oblato.monsterstrike;

import android.app.Activity;

/**
 * The one location manager of the game: MonsterStrike sets it up when it starts and stops it when
 * it pauses or ends.
 */
public class LocationManagerHelper {
	private static LocationManagerHelper instance = null;

	private Activity activity = null;

	public static void setupSingleton() {
		if (instance == null) {
			instance = new LocationManagerHelper();
		}
	}

	public static void setup(Activity activity) {
		instance.activity = activity;
	}

	public static void locationServiceStop() {
	}

	public static void desposeSingleton() {
		instance = null;
	}
}
