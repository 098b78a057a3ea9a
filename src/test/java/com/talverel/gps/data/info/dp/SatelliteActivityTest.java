/*
 * Checks the sky map screen. It gives one button to each reported satellite that has an azimuth,
 * colours it by signal strength, places it by elevation and azimuth, turns the map by the compass,
 * and tells satellites apart by constellation as well as by svid. setUp grants location and turns
 * GPS on. Each test waits for the location manager, sends simulated GNSS reports and reads the map
 * container's children back.
 */
package com.talverel.gps.data.info.dp;

import static com.talverel.gps.data.info.dp.LocationScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.location.GnssStatus;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SatelliteActivityTest {

    @Before
    public void setUp() {
        grantLocation();
    }

    /**
     * The satellite buttons on the sky map by svid, each with the colour of its background.
     */
    private static Map<String, Integer> skyMap(SatelliteActivity activity) {
        // Buttons are keyed by their text, so two buttons with the same svid would collapse into
        // one entry here; the two-system test counts children instead.
        ViewGroup container = activity.findViewById(R.id.sky_map_container);
        // A TreeMap orders entries by svid text, so comparing against the expected map ignores the
        // order of the children.
        Map<String, Integer> buttons = new TreeMap<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Button button = (Button) container.getChildAt(i);
            buttons.put(button.getText().toString(), color(button.getBackground()));
        }
        return buttons;
    }

    @Test
    public void skyMapFollowsSatellitesAndCompass() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        SatelliteActivity activity = start(SatelliteActivity.class, screen -> screen.locationManager != null);

        // {svid, signal, elevation, azimuth, used}; svid 13 has no azimuth yet, so no button.
        simulateSatellites(new float[]{15, 5, 0, 90, 1}, new float[]{17, 15, 30, 180, 0},
                new float[]{19, 25, 60, 270, 1}, new float[]{21, 35, 10, 45, 1}, new float[]{13, 40, 20, 0, 1});
        Map<String, Integer> expected = new TreeMap<>();
        // Signals under 10, 20, 30 and above: weak, average, good, strong.
        expected.put("15", color(R.drawable.weak));
        expected.put("17", color(R.drawable.sl_avg));
        expected.put("19", color(R.drawable.sl_good));
        expected.put("21", color(R.drawable.signal_light));
        assertEquals(expected, skyMap(activity));
        // Satellite 15 has azimuth 90 and elevation 0, which places it on the east rim.
        assertOnEastRim(activity, "15");

        // Satellite 17 is gone and 15's signal is now strong.
        simulateSatellites(new float[]{15, 35, 0, 90, 1}, new float[]{19, 25, 60, 270, 1}, new float[]{21, 35, 10, 45, 1});
        expected.remove("17");
        expected.put("15", color(R.drawable.signal_light));
        // Each report replaces the map: a satellite that is missing loses its button, and a
        // changed signal recolours the button that stays.
        assertEquals(expected, skyMap(activity));

        // Facing east turns the map a quarter turn anticlockwise, so north stays up.
        sendSensor(accelerometer, 0, 0, 9.81f);
        sendSensor(magnetometer, -20, 0, -40);
        assertEquals(270, activity.findViewById(R.id.sky_map_container).getRotation(), 0.5);

        activity.findViewById(R.id.graph_btn).performClick();
        assertEquals(SatelliteListActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void satellitesOfTwoSystemsSharingAnSvidGetAButtonEach() throws Exception {
        SatelliteActivity activity = start(SatelliteActivity.class, screen -> screen.locationManager != null);
        ViewGroup container = activity.findViewById(R.id.sky_map_container);
        float[] glonass5 = {5, 20, 30, 180, 0, GnssStatus.CONSTELLATION_GLONASS};

        simulateSatellites(new float[]{5, 30, 45, 90, 1}, glonass5);
        // GPS 5 and GLONASS 5 each keep a button of their own.
        assertEquals(2, container.getChildCount());

        simulateSatellites(glonass5);
        assertEquals(1, container.getChildCount());
        // The report without GPS 5 removes that button. The one left is GLONASS 5, whose signal of
        // 20 is not under 20 and so shows as good; GPS 5, at 30, would have shown as strong.
        assertEquals(color(R.drawable.sl_good), color(container.getChildAt(0).getBackground()));
    }

    @Test
    public void pausedMapIgnoresSatellitesUntilResumed() throws Exception {
        SatelliteActivity activity = start(SatelliteActivity.class, screen -> screen.locationManager != null);
        pauseAndResume(activity, () -> {
            simulateSatellites(new float[]{15, 5, 0, 90, 1});
            // Reports during the pause draw nothing; the same report after resume draws one
            // button.
            assertEquals(0, skyMap(activity).size());
        });
        simulateSatellites(new float[]{15, 5, 0, 90, 1});
        assertEquals(1, skyMap(activity).size());
    }
}
