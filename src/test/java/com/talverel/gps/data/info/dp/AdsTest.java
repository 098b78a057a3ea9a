/*
 * Robolectric tests that open the real screens and check their ad layouts and the interstitial
 * shown on back. Every test starts from adsAllowed. Cases that need ads blocked or a different
 * interstitial id change that shared static state themselves. open idles the main looper so that
 * posted ad callbacks have run before anything is asserted.
 */
package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ads of the home and GPS info screens: when they show, and the interstitial on leaving home.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void adsAllowed() {
        Env.user(true, false);
        Env.wifi(true);
        // Static flags outlive a single test, so they are set again before each one.
        EUGeneralHelper.is_show_interstitial_ad = true;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup adLayout(Activity activity) {
        return activity.findViewById(R.id.ad_layout);
    }

    @Test
    public void homeShowsItsNativeAd() {
        HomeActivity home = open(HomeActivity.class);
        assertEquals(View.VISIBLE, adLayout(home).getVisibility());
        // ShowNativeAd copies the loaded ad's headline into this view, here the text Ad.
        assertEquals("Ad", ((TextView) home.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void gpsInfoShowsItsBanner() {
        MyGpsInfoActivity info = open(MyGpsInfoActivity.class);
        assertEquals(View.VISIBLE, adLayout(info).getVisibility());
        assertEquals("Ad", ((TextView) adLayout(info).getChildAt(0)).getText().toString());
    }

    @Test
    public void adLayoutsStayGoneWhenPurchasedOrNotStoreUser() {
        // A store user who bought ad removal, then an unpaid user who did not install from a store.
        for (boolean store_user_paid : new boolean[]{true, false}) {
            Env.user(store_user_paid, store_user_paid);
            // Both screens are opened anew after each Env.user call.
            assertEquals(View.GONE, adLayout(open(HomeActivity.class)).getVisibility());
            assertEquals(View.GONE, adLayout(open(MyGpsInfoActivity.class)).getVisibility());
        }
    }

    @Test
    public void backOnHomeShowsInterstitialAndClosesAfterIt() {
        HomeActivity home = open(HomeActivity.class);
        home.onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The flag is cleared first, so a true value after the click can only have come from
        // BackScreen.
        EUGeneralHelper.is_show_open_ad = false;
        Env.find(ad, "Close").performClick();
        // Idling here lets the work posted by closing the ad run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the ad runs BackScreen, which lets the open ad show again.
        assertFalse(ad.isShowing());
        assertTrue(EUGeneralHelper.is_show_open_ad);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnHomeWithoutLoadedInterstitialStillCloses() {
        // The id is changed before home is opened, so any interstitial home loads uses it. The
        // test then expects no dialog and a finishing screen.
        EUGeneralHelper.ad_mob_interstitial_ad_id = "";
        HomeActivity home = open(HomeActivity.class);
        home.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(home.isFinishing());
    }
}
