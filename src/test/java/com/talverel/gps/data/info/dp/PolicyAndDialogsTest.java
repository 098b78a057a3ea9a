/*
 * Builds the privacy policy screen and the start screen with Robolectric and checks what they show
 * and what they start. The policy tests read the dialog shown while the page loads and call its
 * page-finished callback directly. The start-screen tests click buttons, then read either the
 * latest dialog or the intent that Robolectric records as the next started activity.
 */
package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy policy screen, and the rate, share and exit dialogs of the start screen. The exit
 * dialog's Exit button ends the process, so only Cancel is pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyAndDialogsTest {
    /**
     * The store page of this package; the rate intent and the share text must both carry it
     * exactly.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.talverel.gps.data.info.dp";

    private static StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    @Test
    public void policyLoadsBehindTheLoadingDialog() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Loading starts during setup, and the loading dialog is already up by then.
        assertEquals(EUGeneralHelper.privacy_policy_url, shadowOf(policy.privacy_web_view).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Fetching Privacy & Policy",
                ((TextView) loading.findViewById(R.id.dialog_loading_txt_message)).getText().toString());
    }

    @Test
    public void loadingDialogClosesOnlyWhenThePageFinishesAtFullProgress() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView page = policy.privacy_web_view;
        // Robolectric's WebView always reports progress 0; this view reports the test's progress.
        final int[] progress = {60};
        // The callback below is still called on the original page, so this swap only works if the
        // screen reads the progress through its privacy_web_view field at the moment the page
        // finishes.
        policy.privacy_web_view = new WebView(policy) {
            @Override
            public int getProgress() {
                return progress[0];
            }
        };
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(page).getWebViewClient().onPageFinished(page, EUGeneralHelper.privacy_policy_url);
        // At 60 the finished page leaves the dialog up; only the second call, at 100, closes it.
        assertTrue(loading.isShowing());
        progress[0] = 100;
        shadowOf(page).getWebViewClient().onPageFinished(page, EUGeneralHelper.privacy_policy_url);
        assertFalse(loading.isShowing());
    }

    @Test
    public void rateNowOpensTheStorePageOfThisApp() {
        StartActivity start = start();
        start.findViewById(R.id.rate_btn).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Pressing Rate Now must both open the store page and dismiss the dialog.
        Env.find(rate, "Rate Now").performClick();
        Intent view = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(STORE_LINK), view.getData());
        assertFalse(rate.isShowing());
    }

    @Test
    public void shareOffersAChooserWithTheAppNameAndLink() {
        StartActivity start = start();
        start.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The app name, a colon and a newline come before the link.
        assertEquals("GPS Data Info :\n" + STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitDialogCancelOnlyClosesIt() {
        StartActivity start = start();
        start.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit", ((TextView) exit.findViewById(R.id.dialog_exit_txt_continue)).getText().toString());
        // Cancel must leave the screen running and start nothing, so a null next intent is
        // expected.
        exit.findViewById(R.id.dialog_exit_rel_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
