package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Exposes the latest accelerometer reading through static state shared across the process.
 * setContext must run before enableSensor(true), which gets the sensor service, registers one
 * listener on the first accelerometer at UI rate and sets ready to whether one exists.
 * enableSensor(false) unregisters, drops the manager and listener, and zeroes the new values. Each
 * sensor event copies its x, y and z into both the new and the last fields, so the two sets match
 * while listening.
 */
public final class MotionSensorHelper {
	private static Context context;

	private static SensorManager sensorManager;
	private static SensorEventListener sensorListener;

	private static float newAccX;
	private static float newAccY;
	private static float newAccZ;
	private static float lastAccX;
	private static float lastAccY;
	private static float lastAccZ;

	/**
	 * False until enableSensor(true) finds an accelerometer; enableSensor(false) leaves it
	 * unchanged.
	 */
	private static boolean ready;

	public static double LastAccX(){
		return    lastAccX;
	}

	public static double LastAccY(){
		return    lastAccY;
	}

	public static double LastAccZ(){
		return    lastAccZ;
	}

	public static double NewAccX(){
		return    newAccX;
	}

	public static double NewAccY(){
		return    newAccY;
	}

	public static double NewAccZ(){
		return    newAccZ;
	}

	static float getNewAccX() {
		return newAccX;
	}
	static float getNewAccY() {
		return newAccY;
	}
	static float getNewAccZ() {
		return newAccZ;
	}


	static void setNewAccX(float accX) {
		newAccX = accX;
	}
	static void setNewAccY(float accY) {
		newAccY = accY;
	}
	static void setNewAccZ(float accZ) {
		newAccZ = accZ;
	}
	public static void enableSensor( boolean bEnable ) {
		if( bEnable ) {
			if(sensorManager==null) {
				// Requires setContext to have been called first, since context is read here.
				sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			}

			// The listener is kept across enable calls, so a repeated enable registers the same
			// object again rather than a new one.
			if( sensorListener == null ) {

				sensorListener = new SensorEventListener() {

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy) {
					}

					@Override
					public void onSensorChanged(SensorEvent event) {

						// Events from any other sensor type are ignored.
						if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){

							setNewAccX(event.values[0]);
							setNewAccY(event.values[1]);
							setNewAccZ(event.values[2]);

							setLastAccX(getNewAccX());
							setLastAccY(getNewAccY());
							setLastAccZ(getNewAccZ());

						}
					}
				};
			}

			{	// 加速度センサに固定してます
				List<Sensor>	sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				if(sensors.size()>0){
					// Only the first accelerometer in the list is used.
					Sensor sensor = sensors.get(0);
					sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
					ready = true;
				}else{
					ready = false;
				}
			}
		}else{
			if (sensorListener != null && sensorManager != null){
				sensorManager.unregisterListener(sensorListener);
			}
			sensorListener = null;
			sensorManager = null;

			// Only the new values are zeroed; the last values keep the final reading after
			// disabling.
			newAccX = 0;
			newAccY = 0;
			newAccZ = 0;

		}
	}


	static void setLastAccX(float lastAccX) {
		MotionSensorHelper.lastAccX = lastAccX;
	}
	static void setLastAccY(float lastAccY) {
		MotionSensorHelper.lastAccY = lastAccY;
	}
	static void setLastAccZ(float lastAccZ) {
		MotionSensorHelper.lastAccZ = lastAccZ;
	}
	public static boolean isReady() {
		return ready;
	}

	public static void setContext(Context context) {
		MotionSensorHelper.context = context;
	}
}
