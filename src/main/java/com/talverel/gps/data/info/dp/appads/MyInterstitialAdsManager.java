package com.talverel.gps.data.info.dp.appads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talverel.gps.data.info.dp.EUGeneralHelper;

/**
 * Loads one interstitial ad when created, under the same rule as AdNetworkClass. The screen learns
 * through onSuccessInterstitialAd that the ad was closed, and through onFailedInterstitialAd that
 * there was none to show.
 */
public abstract class MyInterstitialAdsManager {
    /**
     * Null until a load succeeds, again after each show, and always while ads are not allowed.
     */
    private InterstitialAd interstitial_ad;

    public MyInterstitialAdsManager(Activity activity) {
        if (!AdNetworkClass.IsAdAllowed(activity)) {
            return;
        }
        // Loading is asynchronous; a show attempt made before it completes reports failure.
        InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitial_ad = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial_ad = null;
                    }
                });
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        if (interstitial_ad == null) {
            onFailedInterstitialAd();
            return;
        }
        // A local copy, so the callback belongs to this ad after the field is cleared.
        InterstitialAd ad = interstitial_ad;
        // An interstitial shows once, so the next back press does not find it again.
        interstitial_ad = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Success is reported only after the ad is closed, not when it appears.
                onSuccessInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onFailedInterstitialAd();
            }
        });
        ad.show(activity);
    }
}
