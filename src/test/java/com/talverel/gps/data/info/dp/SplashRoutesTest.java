/*
 * Drives the splash activity through each route to StartActivity under Robolectric, then checks
 * which dialogs were shown, which intent was started and whether the splash is finishing. Each
 * test first sets Env.user and Env.wifi. Where a route needs them, it also sets the saved consent
 * flag, the consent status or the interstitial id, then calls launch() and lets time pass with
 * Env.idle. The @Before method resets the consent status and the process lifecycle owner, which
 * are static or process-wide and so carry over from one test to the next.
 */
package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.ump.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The splash's routes to StartActivity: its timers (1 s, then 5 s, then 3 s without ads), the
 * consent form and the interstitial. The splash is only resumed, never made visible (see
 * AppStartTest), and never backed out of (that ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {
    /**
     * Kept so tests can read isFinishing after a route has run.
     */
    private SplashActivity splash;

    @Before
    public void freshProcess() {
        // Process-wide state that outlives a test: no consent given, no activity of the process
        // started (activities of earlier tests are never stopped).
        ReflectionHelpers.setStaticField(ConsentInformation.class, "consent_status", ConsentInformation.ConsentStatus.UNKNOWN);
        // The manifest's lifecycle provider, which Robolectric does not start by itself.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.talverel.gps.data.info.dp.lifecycle-process");
        // ProcessLifecycleOwner counts started and resumed activities across the process. Zeroing
        // both counters and marking pause and stop as already sent makes the next activity start
        // dispatch ON_START and ON_RESUME again, as at a cold start.
        Object owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
    }

    /**
     * Stops at resumed; the Env.idle steps after this call are what each test's timings count
     * from.
     */
    private void launch() {
        splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
    }

    /**
     * Pops the oldest intent started on the application, so each call consumes one intent and a
     * later call gives null unless something new was started.
     */
    private Intent nextStarted() {
        return shadowOf(Env.app()).getNextStartedActivity();
    }

    /**
     * Fails if nothing was started, or if the intent targets any class other than StartActivity.
     */
    private static void assertStart(Intent intent) {
        assertNotNull(intent);
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void storeUserOnlineAgreesToConsentThenSeesInterstitialOverStartScreen() {
        Env.user(true, false);
        Env.wifi(true);
        launch();
        // At 5.9 s there is no dialog yet; the next 100 ms reach 6 s (1 s plus 5 s), and the
        // consent form is showing.
        Env.idle(5900);
        assertNull(ShadowDialog.getLatestDialog());
        Env.idle(100);
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // While the form is up, StartActivity has not been opened.
        assertNull(nextStarted());

        // Agree dismisses the form and sets the status OBTAINED in the stub. Idling the looper
        // then runs the posted callbacks, after which the consent flag is saved and an ad dialog
        // is up.
        Env.find(form, "Agree").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastSave.getInstance().getBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, false));
        Dialog ad = ShadowDialog.getLatestDialog();
        // The latest dialog is a new one, the ad, not the dismissed form.
        assertTrue(ad != form && ad.isShowing());
        assertNotNull(Env.find(ad, "Ad"));
        // StartActivity is opened beneath the ad, but the splash stays alive until the ad is
        // closed.
        assertStart(nextStarted());
        assertFalse(splash.isFinishing());

        // Close dismisses the ad's dialog, and after the looper runs, the splash is finishing.
        Env.find(ad, "Close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // The 15 s fallback does not open the start screen a second time.
        Env.idle(20000);
        // nextStarted already consumed the first intent, so null here means no second start during
        // the 20 s.
        assertNull(nextStarted());
    }

    @Test
    public void secondStartWithConsentSetSkipsTheForm() {
        Env.user(true, false);
        Env.wifi(true);
        // Both the saved flag and an OBTAINED status are set, as after an earlier agreement.
        FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true);
        ReflectionHelpers.setStaticField(ConsentInformation.class, "consent_status", ConsentInformation.ConsentStatus.OBTAINED);
        launch();
        Env.idle(6000);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(Env.find(ad, "Close"));
        // Only one dialog was ever shown, the ad, so the form was skipped.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertStart(nextStarted());
    }

    @Test
    public void savedPurchaseGoesToStartWithoutConsentOrAd() {
        Env.user(true, true);
        Env.wifi(true);
        launch();
        // 10 s is past every timer, and still no dialog of any kind has appeared.
        Env.idle(10000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertStart(nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storeUserOfflineGoesToStartAfterNineSecondsWithoutAds() {
        Env.user(true, false);
        Env.wifi(false);
        launch();
        // Nothing at 8.9 s, StartActivity by 9.1 s: 1 s plus 5 s plus the 3 s no-ad wait.
        Env.idle(8900);
        assertNull(nextStarted());
        Env.idle(200);
        assertStart(nextStarted());
        assertTrue(splash.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void interstitialThatFailsToLoadStillOpensStartThreeSecondsLater() {
        Env.user(true, false);
        Env.wifi(true);
        FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true);
        // An empty id makes the stub's InterstitialAd.load report a load error. No ad dialog
        // appears, and StartActivity opens at 9 s, as on the offline route.
        EUGeneralHelper.ad_mob_interstitial_ad_id = "";
        launch();
        Env.idle(8900);
        assertNull(nextStarted());
        Env.idle(200);
        assertStart(nextStarted());
        assertTrue(splash.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void consentFormThatFailsToLoadFallsBackToTheAd() {
        Env.user(true, false);
        Env.wifi(true);
        launch();
        Env.idle(1000);
        // The route is chosen online at 6 s; the network drops right after, before the form loads.
        new Handler(Looper.getMainLooper()).postDelayed(() -> Env.wifi(false), 5000);
        Env.idle(5000);
        // The ad is the only dialog ever shown, so the failed form load went straight on to it.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(Env.find(ad, "Close"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertStart(nextStarted());
    }

    @Test
    public void consentObtainedWithoutSavedFlagGoesOnToTheAd() {
        Env.user(true, false);
        Env.wifi(true);
        ReflectionHelpers.setStaticField(ConsentInformation.class, "consent_status", ConsentInformation.ConsentStatus.OBTAINED);
        launch();
        // With OBTAINED but no saved flag, the ad is still the latest dialog at 6 s.
        Env.idle(6000);
        assertNotNull(Env.find(ShadowDialog.getLatestDialog(), "Close"));
        assertStart(nextStarted());
    }
}
