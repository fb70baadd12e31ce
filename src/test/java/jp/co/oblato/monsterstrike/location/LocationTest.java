/*
 * Tests the location dispatcher's state codes and provider choice, how two fixes are weighed, how
 * the legacy helper handles fixes from different providers, and the accelerometer and compass
 * helpers, using Robolectric's location and sensor managers. setUp enables the network provider
 * and sets accuracy level 0 before each test. startWithPermission grants fine location, starts the
 * game activity and takes the dispatcher it created, so getLocationDispatcher has to be read after
 * start. Fixes are fed with simulateLocation, followed by an idle of the main looper for delivery,
 * and states are compared through their getCode values.
 */
package jp.co.oblato.monsterstrike.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import jp.co.oblato.monsterstrike.LocationManagerHelper;
import jp.co.oblato.monsterstrike.MotionSensorHelper;
import jp.co.oblato.monsterstrikeTW.MonsterStrikeTest;
import jp.co.oblato.monsterstrikeTW.ShadowMonsterStrike;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMonsterStrike.class)
public class LocationTest {
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The accuracy level is static and lasts between tests, so it is reset to 0; level 0
		// requests the network provider.
		LocationHelperBase.setAccuracyLevel(0);
	}

	private static LocationDispatcher startWithPermission() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MonsterStrikeTest.start();
		return LocationManagerHelper.getLocationDispatcher();
	}

	/**
	 * The time is given in milliseconds; pickBetter and the cache check compare these times.
	 */
	private static Location fix(String provider, double lat, double lng, float accuracy, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setTime(time);
		return location;
	}

	@Test
	public void fetchWaitsThenSucceedsThenStops() {
		LocationDispatcher location = startWithPermission();
		location.restart();
		// The state is 1 after restart while no fix has arrived yet.
		assertEquals(1, location.getState().getCode());

		locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 25.03, 121.56, 20, System.currentTimeMillis()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, location.getState().getCode());
		assertEquals(25.03, location.getLatitude(), 1e-9);
		assertEquals(121.56, location.getLongitude(), 1e-9);

		Location mock = fix(LocationManager.NETWORK_PROVIDER, 1, 1, 5, System.currentTimeMillis());
		mock.setMock(true);
		// A fix flagged as mock moves the state to 4 and its coordinates are not taken: the
		// latitude read after reset is still the earlier 25.03.
		locations.simulateLocation(mock);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, location.getState().getCode());

		// reset gives state 3 and keeps the last accepted coordinates.
		location.reset();
		assertEquals(3, location.getState().getCode());
		assertEquals(25.03, location.getLatitude(), 1e-9);
	}

	@Test
	public void recentCachedFixAloneIsCacheOnly() {
		// A cached network fix one minute old, with no fresh fix after it, gives state 5 and its
		// own coordinates.
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 35.6, 139.7, 50, System.currentTimeMillis() - 60000));
		LocationDispatcher location = startWithPermission();
		location.restart();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, location.getState().getCode());
		assertEquals(35.6, location.getLatitude(), 1e-9);
	}

	@Test
	public void locationOffIsUnsupportedAndNoPermissionDoesNotFetch() {
		// With location turned off, restart reports -2 at once, without an idle.
		locations.setLocationEnabled(false);
		LocationDispatcher location = startWithPermission();
		location.restart();
		assertEquals(-2, location.getState().getCode());

		// Denying the permission and starting again must give -3 and register no request with the
		// network provider.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locations.setLocationEnabled(true);
		MonsterStrikeTest.start();
		location = LocationManagerHelper.getLocationDispatcher();
		location.restart();
		assertEquals(-3, location.getState().getCode());
		assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void accuracyLevelChoosesTheProvider() {
		LocationDispatcher location = startWithPermission();
		// These are the expected providers for levels 0 to 3. Each restart must register exactly
		// one request with its provider, so reset has to remove the level-0 network request before
		// level 2 asks for network again.
		String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
		for (int level = 0; level < 4; level++) {
			LocationHelperBase.setAccuracyLevel(level);
			assertEquals(level, LocationHelperBase.getAccuracyLevel());
			location.restart();
			assertEquals(providers[level], 1, locations.getLocationRequests(providers[level]).size());
			location.reset();
		}
		// An out-of-range level 7 is stored as 0. With the high-accuracy fallback on, level 0 then
		// requests GPS; the count of one also shows that the level-3 GPS request was removed.
		LocationHelperBase.setAccuracyLevel(7);
		assertEquals(0, LocationHelperBase.getAccuracyLevel());
		location.setHighAccuracyFallback(true);
		location.restart();
		assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void checkState() {
		LocationHelperBase location = (LocationHelperBase) startWithPermission();
		// The check state goes from 0 before checking, to 1 while checking, to 2 after stopping.
		assertEquals(0, location.getCheckState().getCode());
		location.startChecking();
		assertEquals(1, location.getCheckState().getCode());
		location.stopChecking();
		assertEquals(2, location.getCheckState().getCode());
	}

	@Test
	public void pickBetterPrefersNewerThenMoreAccurate() {
		LocationHelperBase location = (LocationHelperBase) startWithPermission();
		// Take old at time t with accuracy 10. A fix six minutes newer wins in either argument
		// order despite accuracy 30, and a fix four minutes newer with accuracy 30 loses. A fix
		// from another provider at the same time and the same accuracy wins when passed second.
		long t = 1_000_000_000L;
		Location old = fix("gps", 0, 0, 10, t);
		Location sixMinutesLater = fix("gps", 0, 0, 30, t + 6 * 60000);
		Location fourMinutesLater = fix("gps", 0, 0, 30, t + 4 * 60000);
		assertSame(sixMinutesLater, location.pickBetter(old, sixMinutesLater));
		assertSame(sixMinutesLater, location.pickBetter(sixMinutesLater, old));
		assertSame(old, location.pickBetter(old, fourMinutesLater));
		Location sameAccuracy = fix("network", 0, 0, 10, t);
		assertSame(sameAccuracy, location.pickBetter(old, sameAccuracy));
	}

	@Test
	public void legacySourceTakesAMoreAccurateFixOfAnotherProvider() {
		// The helper is built directly, without the activity, and its listener method is called by
		// hand.
		LegacyLocationHelper legacy = new LegacyLocationHelper(RuntimeEnvironment.getApplication());
		long t = System.currentTimeMillis();
		legacy.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 1, 1, 50, t));
		// The network fix, one second later with accuracy 5, replaces the GPS fix with accuracy
		// 50, so the latitude becomes 2.
		legacy.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 2, 2, 5, t + 1000));
		assertEquals(2, legacy.getLatitude(), 1e-9);
	}

	@Test
	public void accelerometer() {
		startWithPermission();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager shadow = shadowOf(sensors);
		shadow.addSensor(accelerometer);

		// Enabling registers a listener with the sensor manager; the event values 1, 2 and 9.5 are
		// read back as Y 2 and Z 9.5.
		MotionSensorHelper.enableSensor(true);
		assertTrue(MotionSensorHelper.isReady());
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 9.5f}).build());
		assertEquals(2.0, MotionSensorHelper.NewAccY(), 1e-6);
		assertEquals(9.5, MotionSensorHelper.LastAccZ(), 1e-6);

		// Disabling removes every listener and zeroes NewAccY, while LastAccZ keeps the last z
		// value.
		MotionSensorHelper.enableSensor(false);
		assertEquals(0.0, MotionSensorHelper.NewAccY(), 1e-6);
		assertEquals(9.5, MotionSensorHelper.LastAccZ(), 1e-6);
		assertTrue(shadow.getListeners().isEmpty());
	}

	@Test
	public void compassHeadingFromARotation() {
		startWithPermission();
		ShadowSensorManager shadow = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadow.addSensor(accelerometer);
		shadow.addSensor(magnetic);

		MonSpotSensorHelper compass = MonSpotSensorHelper.instance;
		// Registering connects the compass to both sensors, so the events below reach it.
		compass.setRegistered(true);
		// held upright, its back facing east: north is to its left, the field dips downward
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.81f, 0f}).build());
		// From gravity along +y and a field of x -20, y -40, the compass computes a heading of 90
		// degrees in headingDegrees.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {-20f, -40f, 0f}).build());
		assertEquals(90, compass.headingDegrees);
	}
}
