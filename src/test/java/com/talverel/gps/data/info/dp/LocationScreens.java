package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSensor;

import java.util.function.Predicate;

/**
 * Test helpers for the location screens: permission, providers, sensors and simulated fixes.
 */
class LocationScreens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static android.hardware.SensorManager sensorManager() {
        return (android.hardware.SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Grants location and turns the GPS provider on. Formatter keeps the first context it is given for the process, so it is
     * dropped too: each test has a new application.
     */
    static void grantLocation() {
        // Must run before a screen starts, or the screen formats with the earlier test's
        // application.
        ReflectionHelpers.setStaticField(Formatter.class, "formatter", null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    static void sendSensor(Sensor sensor, float... values) {
        // The event reaches every listener registered with the sensor manager; idling then lets
        // posted view updates land before assertions.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        idle();
    }

    /**
     * Starts a screen. Without Google Play services here, the screen
     * falls back to LocationManager once GoogleApiClient reports its failure from another thread.
     */
    static <T extends Activity> T start(Class<T> screen, Predicate<T> locationStarted) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Up to 200 rounds of 10 ms, about 2 s, idling each time so the failure callback posted
        // from the other thread is handled.
        for (int i = 0; i < 200 && !locationStarted.test(activity); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test when location never started within that time.
        assertTrue(locationStarted.test(activity));
        return activity;
    }

    /**
     * The message of the dialog showing, such as the app's AlertDialogs.
     */
    static String dialogMessage() {
        // Works only for dialogs with android.R.id.message, as AlertDialog has; others give null
        // and a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Checks that the satellite's button is centred on the sky map's east rim, where azimuth 90 and
     * elevation 0 belong: 90% of the radius right of the map's centre.
     */
    static void assertOnEastRim(Activity activity, String svid) {
        ViewGroup map = activity.findViewById(R.id.sky_map_container);
        View button = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            // Every child of the map must be a Button; if no text matches, button stays null and
            // the assertions below throw.
            if (((Button) map.getChildAt(i)).getText().toString().equals(svid)) {
                button = map.getChildAt(i);
            }
        }
        // For a 400 px wide map the centre must be 200 + 0.9 × 200 = 380 px, within 2 px.
        assertEquals(map.getWidth() / 2 + 0.9 * map.getWidth() / 2, button.getLeft() + button.getWidth() / 2.0, 2);
        // Elevation 0 at azimuth 90 lies on the horizontal centre line.
        assertEquals(map.getHeight() / 2, button.getTop() + button.getHeight() / 2.0, 2);
    }

    /**
     * Pauses the screen, runs what happens meanwhile, and resumes it, as leaving the app and coming
     * back does.
     */
    static void pauseAndResume(Activity activity, Runnable whilePaused) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        whilePaused.run();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** The colour at the middle of a satellite's drawable. */
    static int color(Drawable drawable) {
        // The drawable must be a BitmapDrawable at least 13 px on each side.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(12, 12);
    }

    static int color(int drawable) {
        return color(app().getDrawable(drawable));
    }

    static void idle() {
        // Runs only tasks due now; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Altitude 1000 m, accuracy 10 m and speed 10 m/s are the values behind the tests' 1000 m,
        // 33 ft and 36 km/h.
        location.setAltitude(1000);
        location.setAccuracy(10);
        location.setSpeed(10);
        location.setTime(System.currentTimeMillis());
        // Both clocks are current, so the fix is fresh to any age check.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void simulateLocation(Location location) {
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /**
     * Each satellite is {svid, cn0, elevation, azimuth, used in fix (0 or 1)}, of GPS unless a
     * sixth value gives the constellation.
     */
    static void simulateSatellites(float[]... satellites) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (float[] s : satellites) {
            // Arguments: constellation, svid, cn0, elevation, azimuth, ephemeris, almanac, used in
            // fix, then no carrier frequency and no baseband cn0. Any fifth value other than
            // exactly 1 means not used.
            builder.addSatellite(s.length > 5 ? (int) s[5] : GnssStatus.CONSTELLATION_GPS, (int) s[0], s[1], s[2], s[3], true, true, s[4] == 1, false, 0, false, 0);
        }
        shadowOf(locationManager()).simulateGnssStatus(builder.build());
        idle();
    }
}
