package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, as the README runs it: the launcher activity runs its timers until the start
 * screen shows; its name is printed and a picture of it saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesStartScreenOfflineAndUnpaid() throws Exception {
        FireBaseInitializeApp app = Env.app();
        // Offline, so no ads load during start.
        Env.wifi(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is taken from the package's launch intent, so the test follows whichever
        // activity is declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The splash is not made visible: while it is up, its splash-screen condition makes every
        // frame ask for the next one, and the looper would never go idle.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).create().start().resume();
        // Ten seconds on the looper's clock cover the splash timers without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(splash.get().isFinishing());

        // Takes the intent the splash started, so the start screen can be built from it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        System.out.println("Screen showing: " + start.getClass().getSimpleName());
        // Index 4 of the "::" list is the interstitial id.
        assertEquals(app.StringADMobCode().split("::")[4], EUGeneralHelper.ad_mob_interstitial_ad_id);

        View screen = start.getWindow().getDecorView();
        // The decor view already has its size from setup's layout pass.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
