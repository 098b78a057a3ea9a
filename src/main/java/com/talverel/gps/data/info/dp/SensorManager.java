/*
 * Turns raw sensor events into compass, tilt, motion and turn-rate callbacks. registerListeners
 * subscribes this object to each of the three sensors that exists, and unregisterListeners removes
 * all of them. In between, every accelerometer or magnetometer reading is stored and orientation
 * is recomputed from the latest pair. The has-sensor checks only query the platform and need no
 * registration.
 */
package com.talverel.gps.data.info.dp;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Wraps the platform sensor manager: the accelerometer and magnetic field give the compass, pitch
 * and roll and whether the device moves; the gyroscope gives the rotation speed. Values go to the
 * listener last set, and none while it is null.
 */
public class SensorManager implements SensorEventListener {
    // Acceleration beyond gravity, in m/s², above which the device counts as moving.
    private static final float MOVING_THRESHOLD = 0.5f;

    private final android.hardware.SensorManager sensorManager;
    private SensorValuesListener sensorValuesListener;

    /**
     * These flags stay false until the first reading of each sensor and are never cleared, so the
     * stored vectors carry over after unregistering.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity, hasGeomagnetic;
    /**
     * This is the last state sent. It starts false, so a device at rest sends nothing until it
     * first moves.
     */
    private boolean deviceMoving;
    /**
     * On the switch back to still, the listener receives the time of the last reading that was
     * above the threshold.
     */
    private long lastDeviceMovementTime;

    public SensorManager(Activity activity) {
        sensorManager = (android.hardware.SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setSensorValuesListener(SensorValuesListener sensorValuesListener) {
        this.sensorValuesListener = sensorValuesListener;
    }

    public boolean hasSensorAmbientTemperature() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null;
    }

    public boolean hasSensorPressure() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
    }

    public boolean hasSensorRelativeHumidity() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null;
    }

    public boolean hasSensorGyroscope() {
        return sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    public void registerListeners() {
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE};
        for (int type : types) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, android.hardware.SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void unregisterListeners() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While no listener is set, readings are dropped rather than stored.
        if (sensorValuesListener == null) {
            return;
        }
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, gravity, 0, 3);
                hasGravity = true;
                updateMoving(event.values);
                updateOrientation();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                hasGeomagnetic = true;
                updateOrientation();
                break;
            case Sensor.TYPE_GYROSCOPE:
                // A left turn is positive around the z axis, while the formatter shows negative
                // values as left.
                sensorValuesListener.onRotationSpeedChanged(-event.values[2]);
                break;
        }
    }

    private void updateMoving(float[] values) {
        // Example: (0, 0, 9.81) has magnitude 9.81, only 0.003 from GRAVITY_EARTH, so the device
        // is still. (0, 4, 9.81) has magnitude 10.59, which is 0.79 off, so it counts as moving. A
        // magnitude near zero, as in free fall, also counts as moving.
        double acceleration = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        boolean moving = Math.abs(acceleration - android.hardware.SensorManager.GRAVITY_EARTH) > MOVING_THRESHOLD;
        if (moving) {
            lastDeviceMovementTime = System.currentTimeMillis();
        }
        // A call goes out once per switch, not once per reading.
        if (moving != deviceMoving) {
            deviceMoving = moving;
            sensorValuesListener.onDeviceMovingChanged(deviceMoving, lastDeviceMovementTime);
        }
    }

    private void updateOrientation() {
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        float[] rotationMatrix = new float[9];
        // This fails, for instance in free fall, and then no orientation is sent for this reading.
        if (!android.hardware.SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        android.hardware.SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] runs from -π to π, so the degrees lie in [-180, 180]. 360 minus that
        // value, modulo 360, lands in [0, 360). For example, -90 gives 450 % 360 = 90, and 90
        // gives 270.
        float azimuth = (float) Math.toDegrees(orientation[0]);
        // Formatter.formatBearing and the compass views take 360 minus the azimuth.
        sensorValuesListener.onCompassRotationChanged((360 - azimuth) % 360);
        // Pitch and roll are rounded to whole degrees, so 0.5 rad (28.65°) is sent as 29.
        sensorValuesListener.onPitchRollChanged((int) Math.round(Math.toDegrees(orientation[1])),
                (int) Math.round(Math.toDegrees(orientation[2])));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
