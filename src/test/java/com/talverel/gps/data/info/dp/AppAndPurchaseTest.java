/*
 * Robolectric tests that drive FireBaseInitializeApp directly. They cover onCreate for the ad ids
 * and the store and purchase flags, isInstalledViaGooglePlay for installer packages, and
 * onPurchasesUpdated for billing results. Each test gets the application from Env, lets startup
 * work run and resets the user, and the purchase tests assert IsAdPurchased false before their
 * update.
 */
package com.talverel.gps.data.info.dp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The application's start (ad ids, store flag, purchase check) and the purchase updates that
 * grant ad-free use.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAndPurchaseTest {
    private FireBaseInitializeApp app;

    @Before
    public void unpaid() {
        app = Env.app();
        // Runs any work posted during startup before a test changes state.
        shadowOf(Looper.getMainLooper()).idle();
        Env.user(false, false);
    }

    private void install(String installer) {
        // Robolectric records both the initiating and the installing package for this app as
        // installer; null stands for no installer.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), installer, installer);
    }

    /** Billing 7.1.1 reads purchaseState 4 as PENDING and any other value as PURCHASED. */
    private static Purchase purchase(String product, int state, boolean acknowledged) throws JSONException {
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + product + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-1\",\"acknowledged\":" + acknowledged + "}", "signature");
    }

    private void update(int code, Purchase... purchases) {
        BillingResult result = BillingResult.newBuilder().setResponseCode(code).build();
        // An update with no purchases passes null rather than an empty list, so those cases
        // exercise the null path in onPurchasesUpdated.
        app.onPurchasesUpdated(result, purchases.length == 0 ? null : Arrays.asList(purchases));
        // Idling makes any posted purchase handling visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startReadsAdIdsSavesStoreInstallAndNotPurchased() {
        install("com.android.vending");
        // Set before onCreate, so the flags asserted below are the ones onCreate leaves.
        Env.user(false, true);
        // The ids are nulled so the comparison can pass only if onCreate wrote them again from
        // StringADMobCode.
        EUGeneralHelper.ad_mob_pub_id = EUGeneralHelper.ad_mob_app_id = EUGeneralHelper.ad_mob_banner_ad_id = null;
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = EUGeneralHelper.ad_mob_interstitial_ad_id = null;
        EUGeneralHelper.ad_mob_native_ad_id = EUGeneralHelper.ad_mob_app_open_ad_id = null;
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        // The '::'-separated code holds seven ids in this order: publisher, app, banner, rectangle
        // banner, interstitial, native and app open.
        assertArrayEquals(app.StringADMobCode().split("::"), new String[]{EUGeneralHelper.ad_mob_pub_id,
                EUGeneralHelper.ad_mob_app_id, EUGeneralHelper.ad_mob_banner_ad_id, EUGeneralHelper.ad_mob_banner_rectangle_ad_id,
                EUGeneralHelper.ad_mob_interstitial_ad_id, EUGeneralHelper.ad_mob_native_ad_id, EUGeneralHelper.ad_mob_app_open_ad_id});
        assertTrue(FireBaseInitializeApp.IsGooglePlayUser());
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
    }

    @Test
    public void installsOutsideTheStoresAreNotStoreUsers() {
        // No install record at all.
        assertFalse(FireBaseInitializeApp.isInstalledViaGooglePlay(app));
        // Only com.android.vending, used in the start test, counts; another package or null does
        // not.
        install("com.example.sideloader");
        assertFalse(FireBaseInitializeApp.isInstalledViaGooglePlay(app));
        install(null);
        assertFalse(FireBaseInitializeApp.isInstalledViaGooglePlay(app));
    }

    @Test
    public void acknowledgedAdFreePurchaseGrantsAdFree() throws JSONException {
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        // State 0 is read as purchased, and the purchase is already acknowledged.
        update(BillingResponseCode.OK, purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, 0, true));
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
    }

    @Test
    public void alreadyOwnedGrantsAdFree() {
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        // The response code alone grants ad-free use here; the update carries no purchase.
        update(BillingResponseCode.ITEM_ALREADY_OWNED);
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
    }

    @Test
    public void cancelPendingOtherProductOrFailedAcknowledgementLeaveAdsOn() throws JSONException {
        // Every step leaves the flag false, so each later assertion checks only its own update.
        update(BillingResponseCode.USER_CANCELED);
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        // Pending, though marked acknowledged, so only its state keeps it from granting.
        update(BillingResponseCode.OK, purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, 4, true));
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        // The product id differs from REMOVE_ADS_PRODUCT_ID, so a purchased, acknowledged state
        // still does not count.
        update(BillingResponseCode.OK, purchase("other.product", 0, true));
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        // The billing service is not connected here, so the acknowledgement fails.
        update(BillingResponseCode.OK, purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, 0, false));
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
    }
}
