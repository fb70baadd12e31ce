package jp.co.oblato.monsterstrike;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.co.oblato.monsterstrike.location.FusedLocationHelper;
import jp.co.oblato.monsterstrike.location.LegacyLocationHelper;
import jp.co.oblato.monsterstrike.location.LocationDispatcher;
import jp.co.oblato.monsterstrike.location.LocationHelperBase;

/**
 * The one location manager of the game: MonsterStrike sets it up when it starts and stops it when
 * it pauses or ends. It holds the location source that the engine reads through
 * getLocationDispatcher.
 */
public class LocationManagerHelper {
	private static LocationManagerHelper instance = null;

	private LocationHelperBase locationHelper = null;
	private int updateCount = 0;

	public static void setupSingleton() {
		if (instance == null) {
			instance = new LocationManagerHelper();
		}
	}

	/**
	 * Fused location when Play services answer, Android's LocationManager otherwise.
	 */
	public static void setup(Activity activity) {
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			instance.locationHelper = new FusedLocationHelper(activity);
		} else {
			instance.locationHelper = new LegacyLocationHelper(activity);
		}
	}

	public static LocationDispatcher getLocationDispatcher() {
		return instance.locationHelper;
	}

	public static void locationServiceStop() {
		if (instance != null) {
			instance.locationHelper.stopFetch();
		}
	}

	public static void desposeSingleton() {
		instance.locationHelper.close();
		instance = null;
	}

	/**
	 * Counts the fixes received since setup.
	 */
	public static void updateCount() {
		instance.updateCount++;
	}

	public static void motionSensorStop() {
		MotionSensorHelper.enableSensor(false);
	}
}
