package com.talverel.gps.data.info.dp;

/**
 * Receives the values that SensorManager works out from the device sensors.
 */
public interface SensorValuesListener {

    /**
     * rotation is 360 minus the compass azimuth in degrees, in [0, 360).
     */
    void onCompassRotationChanged(float rotation);

    /**
     * rotationSpeed is the turn rate around the screen's axis in rad/s, positive to the right.
     */
    void onRotationSpeedChanged(float rotationSpeed);

    /**
     * lastDevMove is the time of the last movement on the System.currentTimeMillis() clock.
     */
    void onDeviceMovingChanged(boolean deviceMoving, long lastDevMove);

    /**
     * pitch and roll are in whole degrees, from the platform's getOrientation.
     */
    void onPitchRollChanged(int pitch, int roll);
}
