/*
 * Checks that the map screen shows a simulated fix in degrees, minutes and seconds, and that its
 * map button passes the same coordinates on as a geo view intent.
 */
package com.talverel.gps.data.info.dp;

import static com.talverel.gps.data.info.dp.LocationScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void showsPositionAndOpensItOnMap() throws Exception {
        grantLocation();
        MapActivity activity = start(MapActivity.class, screen -> screen.locationManager != null);

        simulateLocation(location(48.8583, 2.2945));
        // 48.8583 is 48 degrees plus 0.8583 × 60 = 51.498 minutes, and 0.498 × 60 = 29.88 seconds;
        // 2.2945 gives 2° 17' 40.2" the same way.
        assertEquals("48° 51' 29.88\"N\n2° 17' 40.2\"E", ((TextView) activity.findViewById(R.id.location_txt)).getText().toString());

        activity.findViewById(R.id.show_map_btn).performClick();
        Intent map = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:48.8583,2.2945", map.getDataString());
    }
}
