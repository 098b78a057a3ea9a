/*
 * Opens a fresh settings screen for each test, picks choices through its dialogs, and checks the
 * labels, the saved preference values and the text that Formatter builds from them. A single
 * Formatter instance is fetched in each test and still follows preferences saved after it was
 * made, which the conversion loop relies on.
 */
package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen's unit and date format choices, and the formatting that follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SettingsActivity settings;
    private Preferences preferences;

    @Before
    public void openSettings() {
        // The Formatter kept from an earlier test holds that test's context.
        ReflectionHelpers.setStaticField(Formatter.class, "formatter", null);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Works on the same saved values as the screen, so a test can set a unit directly or check
        // what a dialog saved.
        preferences = new Preferences(settings);
    }

    /**
     * Opens a row's dialog, presses one choice in it and requires the dialog to close itself.
     */
    private void pick(int row, int choice) {
        settings.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String label(SettingsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void unitDialogsSaveTheChoiceShowItAndFormatterUsesIt() {
        pick(R.id.speed_unit, R.id.mps);
        pick(R.id.accuracy_unit, R.id.Feet);
        pick(R.id.Altitude_unit, R.id.Miles);
        pick(R.id.date_format, R.id.fom2);

        assertEquals("meter/sec", label(settings, R.id.speed_txt));
        assertEquals("Feet", label(settings, R.id.Accuracy_txt));
        assertEquals("Miles", label(settings, R.id.Altitude_txt));
        assertEquals("Jan 1,2020", label(settings, R.id.date_txt));
        // The saved value can differ from the label: mps for meter/sec, and fom2 for the date
        // label.
        assertEquals("mps", preferences.getspeed());
        assertEquals("Feet", preferences.getaccuracy());
        assertEquals("Miles", preferences.getaltitude());
        assertEquals("fom2", preferences.getdateformate());

        Formatter formatter = Formatter.getInstance(settings);
        assertEquals("10 m/s", formatter.formatSpeed(10f).toString());
        assertEquals("33 ft", formatter.formatAccuracy(10f).toString());
        // 10 m accuracy is 32.8 ft, shown as 33 ft; 16093.44 m is exactly 10 miles.
        assertEquals("10 mi", formatter.formatAltitude(16093.44).toString());
    }

    @Test
    public void formatterConvertsToEachSavedUnit() {
        Formatter formatter = Formatter.getInstance(settings);
        String[][] distances = {{"Feet", "328 ft"}, {"Kilometer", "12 km"}, {"Yards", "109 yd"}, {"Miles", "2 mi"}};
        // Each value is used for both altitude and accuracy: 100 m is 328 ft or 109 yd, 12000 m is
        // 12 km, and 3218.7 m is about 2 mi.
        double[] altitudes = {100, 12000, 100, 3218.7};
        for (int i = 0; i < distances.length; i++) {
            preferences.setaltitude(distances[i][0]);
            assertEquals(distances[i][1], formatter.formatAltitude(altitudes[i]).toString());
            preferences.setaccuracy(distances[i][0]);
            assertEquals(distances[i][1], formatter.formatAccuracy((float) altitudes[i]).toString());
        }
        preferences.setspeed("Imperial");
        // 10 m/s is 22.37 mph, shown with one decimal under Imperial, but 36 km/h with no decimal
        // under Metric.
        assertEquals("22.4 mph", formatter.formatSpeed(10f).toString());
        preferences.setspeed("Metric");
        assertEquals("36 km/h", formatter.formatSpeed(10f).toString());
    }

    @Test
    public void dateLabelFollowsTheSavedKey() {
        // fom5 and fom6 give the same label, and every label shows the same fixed date.
        String[][] labels = {{"fom1", "1/1/20"}, {"fom2", "Jan 1,2020"}, {"fom3", "January 1,2020"},
                {"fom4", "Monday, January 1,2020"}, {"fom6", "1-1-2020"}, {"fom5", "1-1-2020"}};
        for (String[] key_label : labels) {
            preferences.setdateformate(key_label[0]);
            // Each key is saved before a new screen is built, so the label shown comes from the
            // saved key alone.
            SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // The key is the failure message, so a mismatch names the format that failed.
            assertEquals(key_label[0], key_label[1], label(reopened, R.id.date_txt));
        }
    }
}
