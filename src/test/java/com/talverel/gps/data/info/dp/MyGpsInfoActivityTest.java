/*
 * Drives the GPS info screen with simulated fixes, satellite reports and sensor events, and reads
 * its text views back. setUp grants location, turns GPS on and adds an accelerometer and a
 * magnetometer before each screen starts. start() then waits until the screen has its location
 * manager. The tests cover the chosen units, the satellite count, the compass and rotation
 * readouts, how long a fix counts as live, the dialogs for GPS off and refused permission, and
 * updates that arrive while the screen is paused.
 */
package com.talverel.gps.data.info.dp;

import static com.talverel.gps.data.info.dp.LocationScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.location.GpsStatus;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyGpsInfoActivityTest {
    private Sensor accelerometer, magnetometer;

    @Before
    public void setUp() {
        grantLocation();
        accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private static String text(MyGpsInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MyGpsInfoActivity start() throws InterruptedException {
        return LocationScreens.start(MyGpsInfoActivity.class, activity -> activity.locationManager != null);
    }

    @Test
    public void showsFixInChosenUnitsSatellitesAndCompass() throws Exception {
        new Preferences(app()).setaltitude("Meters");
        new Preferences(app()).setaccuracy("Feet");
        new Preferences(app()).setspeed("Metric");
        // Added before start(), like the sensors in setUp, so it is present when the screen is
        // created; the next test leaves it out and gets "No sensor".
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        MyGpsInfoActivity activity = start();

        simulateLocation(location(48.8583, -2.2945));
        assertEquals("48° 51' 29.88\"N", text(activity, R.id.latitude_value_tv));
        assertEquals("2° 17' 40.2\"W", text(activity, R.id.longitude_value_tv));
        assertEquals("1000 m", text(activity, R.id.altitude_value_tv));
        // 10 m accuracy is 32.8 ft, shown rounded as 33 ft; a speed of 10 m/s is 36 km/h.
        assertEquals("33 ft", text(activity, R.id.accuracy_value_tv));
        assertEquals("36 km/h", text(activity, R.id.speed_value_tv));

        // The unit changes mid-run and the very next fix already shows feet, so the unit is read
        // again for each fix: 1000 m is 3280.8 ft, shown as 3281.
        new Preferences(app()).setaltitude("Feet");
        simulateLocation(location(-33.5, 151.25));
        assertEquals("33° 30' 0\"S", text(activity, R.id.latitude_value_tv));
        assertEquals("151° 15' 0\"E", text(activity, R.id.longitude_value_tv));
        assertEquals("3281 ft", text(activity, R.id.altitude_value_tv));

        simulateSatellites(new float[]{5, 30, 45, 90, 1}, new float[]{7, 20, 30, 180, 0}, new float[]{9, 25, 60, 270, 1});
        // The count is satellites used in the fix over satellites reported: 5 and 9 are flagged as
        // used, 7 is not.
        assertEquals("2/3", text(activity, R.id.satellites_value_tv));

        // Lying flat with its top towards the east: gravity along z, magnetic north along -x.
        sendSensor(accelerometer, 0, 0, 9.81f);
        sendSensor(magnetometer, -20, 0, -40);
        assertEquals("E", text(activity, R.id.bearing_value_tv));
        assertEquals(270, activity.findViewById(R.id.compass_img).getRotation(), 0.5);

        // Turning right at 0.5 rad/s is a negative rate around the z axis.
        sendSensor(gyroscope, 0, 0, -0.5f);
        // 0.5 rad/s is 28.65 °/s and reads as 28, so the fraction is dropped rather than rounded;
        // R marks the right turn.
        assertEquals("R28 °/s", text(activity, R.id.rotation_value_tv));
    }

    @Test
    public void withoutGyroscopeRotationReadsNoSensor() throws Exception {
        MyGpsInfoActivity activity = start();
        assertEquals("No sensor", text(activity, R.id.rotation_value_tv));
    }

    @Test
    public void fixCountsAsLiveFor3000Ms() throws Exception {
        MyGpsInfoActivity activity = start();
        simulateLocation(location(10, 10));

        // Redrawn frames move the clock on a little, so the checks keep clear of the bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        satelliteStatusEvent(activity);
        // 2500 ms after the fix is still inside the 3000 ms window.
        assertTrue(activity.isGpsFix);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        satelliteStatusEvent(activity);
        // Another 1000 ms makes the fix 3500 ms old, which is past the window.
        assertEquals(false, activity.isGpsFix);
    }

    @Test
    public void refusedPermissionAndGpsOffAreExplained() throws Exception {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MyGpsInfoActivity activity = start();
        // With GPS off, the screen asks to turn it on as soon as it starts.
        assertEquals("GPS is off, do you want to turn it on?", dialogMessage());

        // A refused fine-location permission replaces that prompt with the app_requires_gps
        // message.
        activity.onRequestPermissionsResult(9999, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog is posted from another thread after 500 ms.
        Thread.sleep(700);
        idle();
        assertEquals(app().getString(R.string.app_requires_gps), dialogMessage());
    }

    @Test
    public void pausedScreenIgnoresUpdatesUntilResumed() throws Exception {
        MyGpsInfoActivity activity = start();
        simulateSatellites(new float[]{5, 30, 45, 90, 1});
        // A second used satellite is reported during the pause, but the count stays at 1/1.
        pauseAndResume(activity, () -> {
            simulateSatellites(new float[]{5, 30, 45, 90, 1}, new float[]{7, 20, 30, 180, 1});
            assertEquals("1/1", text(activity, R.id.satellites_value_tv));
        });
        // After resume both the new fix and the two-satellite report show up, so listening starts
        // again.
        simulateLocation(location(10, 20));
        assertEquals("10° 0' 0\"N", text(activity, R.id.latitude_value_tv));
        simulateSatellites(new float[]{5, 30, 45, 90, 1}, new float[]{7, 20, 30, 180, 1});
        assertEquals("2/2", text(activity, R.id.satellites_value_tv));
    }

    /**
     * Calls the status handler directly after the tests move the clock, so that isGpsFix is worked
     * out again against the age of the last fix.
     */
    private static void satelliteStatusEvent(MyGpsInfoActivity activity) {
        try {
            activity.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        } catch (UnsupportedOperationException e) {
            // GpsStatus itself is gone on this API level; the fix state is set before it is read.
        }
    }
}
