/*
 * Keeps a compass heading in whole degrees, updated from sensor events. setRegistered(true) looks
 * up the sensor service through the static context, so setContext must be called first, and
 * registers this listener for accelerometer, magnetic field and orientation. onSensorChanged
 * stores each reading and recomputes headingDegrees, preferring the orientation sensor and
 * otherwise deriving the azimuth from gravity and geomagnetic vectors.
 */
package jp.co.oblato.monsterstrike.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

@SuppressWarnings("FieldCanBeLocal")
public class MonSpotSensorHelper implements SensorEventListener {

    public static MonSpotSensorHelper instance;
    /**
     * Must be set before setRegistered(true), which reads the sensor service from it.
     */
    public static Context context;

    public static void setContext(Context _context) {
        context = _context;
    }

    // sensor
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetic;
    private Sensor orientation;
    private float[] rotationMatrix = new float[16];
    private float[] remappedMatrix = new float[16];
    private float[] inclinationMatrix = new float[16];
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float[] orientationValues = null;
    private boolean magneticReady = false;
    public int headingDegrees = 0;

    /**
     * Passing false unregisters this listener from all sensors; passing true again looks the
     * sensors up afresh.
     */
    public void setRegistered(boolean _registered) {
        if (_registered) {
            sensorManager = (SensorManager) MonSpotSensorHelper.context.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            // Without both an accelerometer and a magnetometer nothing is registered, and the
            // heading stays at its last value.
            if (accelerometer == null || magnetic == null) {
                return;
            }
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
        } else {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            gravity = event.values.clone();
            break;
        case Sensor.TYPE_MAGNETIC_FIELD:
            geomagnetic = event.values.clone();
            magneticReady = true;
            break;
        case Sensor.TYPE_ORIENTATION:
            orientationValues = event.values.clone();
            break;
        }
        // Once any orientation event has arrived, the heading always comes from it and the
        // computed path is no longer used.
        if (orientationValues != null) {
            headingDegrees = (int) orientationValues[0];
        } else if (magneticReady) {
            // Runs once a magnetic reading exists; gravity may still hold its initial zeros until
            // the first accelerometer event.
            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
            float orientation[] = new float[3];
            // Swapping Y for Z measures the heading for a device held upright, pointing out of the
            // back of the screen.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
            SensorManager.getOrientation(remappedMatrix, orientation);
            int degrees = (int) Math.toDegrees(orientation[0]);
            // The azimuth is in the range −180 to 180 degrees, so for example −90 becomes 270 and
            // the heading stays within 0 to 359.
            if (degrees < 0) {
                degrees += 360;
            }
            headingDegrees = degrees;
        }
    }
}
