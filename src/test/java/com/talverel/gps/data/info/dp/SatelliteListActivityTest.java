/*
 * Checks the satellite list screen. It shows the reported satellites both as rows of svid,
 * constellation, elevation and azimuth and on a sky map, and shows a no-data label when the report
 * is empty. Each simulated report replaces the rows, and reports that arrive while the screen is
 * paused are ignored.
 */
package com.talverel.gps.data.info.dp;

import static com.talverel.gps.data.info.dp.LocationScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SatelliteListActivityTest {

    @Before
    public void setUp() {
        grantLocation();
    }

    /**
     * Each row as "svid type elevation azimuth".
     */
    private static List<String> rows(SatelliteListActivity activity) {
        // Reads the child views that the RecyclerView has laid out, one per row.
        RecyclerView list = activity.findViewById(R.id.custom_recycler_view_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.svid) + " " + text(row, R.id.type) + " " + text(row, R.id.elevation) + " " + text(row, R.id.azimuth));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachReportedSatellite() throws Exception {
        SatelliteListActivity activity = start(SatelliteListActivity.class, screen -> screen.locationManager != null);
        View no_data = activity.findViewById(R.id.lbl_no_data);

        simulateSatellites(new float[]{5, 30, 0, 90, 1}, new float[]{7, 20, 30.5f, 180, 0});
        assertEquals(View.GONE, no_data.getVisibility());
        // Satellite 5 has azimuth 90 and elevation 0, so its button sits on the east rim; the
        // map's children follow the order of the report.
        assertOnEastRim(activity, "5");
        ViewGroup map = activity.findViewById(R.id.sky_map_container);
        // A signal of 30 is not under 30, so satellite 5 is strong; 20 is not under 20, so
        // satellite 7 is good.
        assertEquals(color(R.drawable.signal_light), color(map.getChildAt(0).getBackground()));
        assertEquals(color(R.drawable.sl_good), color(map.getChildAt(1).getBackground()));
        List<String> expected = new ArrayList<>();
        expected.add("5 GPS 0.0° 90.0°");
        expected.add("7 GPS 30.5° 180.0°");
        // Angles show with one decimal: 0 as 0.0° and 30.5 as 30.5°.
        assertEquals(expected, rows(activity));

        // Satellite 5 is dropped and 7's angles change; the list holds only what the latest report
        // contains.
        simulateSatellites(new float[]{7, 20, 31, 181, 0});
        assertEquals(View.GONE, no_data.getVisibility());
        expected.clear();
        expected.add("7 GPS 31.0° 181.0°");
        assertEquals(expected, rows(activity));

        simulateSatellites();
        // An empty report brings the no-data label back and leaves no rows.
        assertEquals(View.VISIBLE, no_data.getVisibility());
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void pausedListIgnoresSatellitesUntilResumed() throws Exception {
        SatelliteListActivity activity = start(SatelliteListActivity.class, screen -> screen.locationManager != null);
        pauseAndResume(activity, () -> {
            simulateSatellites(new float[]{5, 30, 0, 90, 1});
            assertEquals(0, rows(activity).size());
        });
        simulateSatellites(new float[]{5, 30, 0, 90, 1});
        assertEquals(1, rows(activity).size());
    }
}
