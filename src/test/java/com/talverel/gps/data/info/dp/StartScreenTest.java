/*
 * Opens StartActivity through setup, which runs create up to visible, and checks where each button
 * leads. It then checks the permission flow behind the start button. Robolectric shows no system
 * dialog, so answers are passed straight to onRequestPermissionsResult with request code 1. Grants
 * are also set on the application's shadow. Started intents are popped one per call from the
 * activity's shadow.
 */
package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The start screen's entries, and the location permission that Start needs. Rate and share are in
 * PolicyAndDialogsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private StartActivity start;

    @Before
    public void openStart() {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Pops the next intent this activity started; if the click started nothing, this throws a
     * NullPointerException on the null intent.
     */
    private String clickAndGetStarted(int button) {
        start.findViewById(button).performClick();
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Gives every permission in PermissionClass.permissions() the same result, so a test grants or
     * denies them all at once.
     */
    private void answer(int result) {
        String[] asked = PermissionClass.permissions();
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        start.onRequestPermissionsResult(1, asked, results);
    }

    @Test
    public void entriesOpenTheirScreens() {
        // Everything is granted up front, so the start button goes straight to Home; each helper
        // call consumes one intent, keeping the three checks apart.
        shadowOf(Env.app()).grantPermissions(PermissionClass.permissions());
        assertEquals(HomeActivity.class.getName(), clickAndGetStarted(R.id.start_btn));
        assertEquals(SettingsActivity.class.getName(), clickAndGetStarted(R.id.settings_btn));
        assertEquals(PrivacyPolicyActivity.class.getName(), clickAndGetStarted(R.id.privacy_btn));
    }

    @Test
    public void startWithoutPermissionAsksForItThenOpensHomeOnceGranted() {
        start.findViewById(R.id.start_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // Request code 1 and these three permissions, in this order, are what answer() mirrors.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // The system's permission dialog opens, not Home.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());
        // Apart from the permission request, nothing was started.
        assertNull(shadowOf(start).getNextStartedActivity());

        // The shadow grant keeps the app's permission state in step with the answer that follows.
        shadowOf(Env.app()).grantPermissions(request.requestedPermissions);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denialOffersSettingsDialogOnlyWhenNoRationaleIsLeft() {
        // While a rationale can still be shown for fine location, a denial opens no dialog.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(ShadowDialog.getLatestDialog());

        // With no rationale left, the same denial shows the settings dialog.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION, false);
        answer(PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Its yes button opens the app details settings page for this package.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", start.getPackageName(), null), settings.getData());
        // The dialog closes and nothing more is started.
        assertTrue(!dialog.isShowing() && shadowOf(start).getNextStartedActivity() == null);
    }
}
