package com.talverel.gps.data.info.dp.appads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talverel.gps.data.info.dp.EUGeneralClass;
import com.talverel.gps.data.info.dp.EUGeneralHelper;
import com.talverel.gps.data.info.dp.FireBaseInitializeApp;
import com.talverel.gps.data.info.dp.R;

/**
 * Loads the banner and native ads into the screens' ad layouts. The layout stays GONE when no ad
 * may be shown or none loads.
 */
public class AdNetworkClass {

    /**
     * The native ad on show, kept so the screens can pause and destroy it with their lifecycle.
     */
    private static NativeAd native_ad;

    /**
     * Ads run only for store users who are online and have not bought ad removal.
     */
    static boolean IsAdAllowed(Activity activity) {
        // Any one failing condition hides every ad.
        return !FireBaseInitializeApp.IsAdPurchased() && FireBaseInitializeApp.IsGooglePlayUser()
                && EUGeneralClass.isOnline(activity);
    }

    public static void ShowBannerAd(Activity activity, final RelativeLayout ad_layout) {
        if (!IsAdAllowed(activity)) {
            ad_layout.setVisibility(View.GONE);
            return;
        }
        // A new view is made on each call; the load result decides whether the layout shows.
        AdView ad_view = new AdView(activity);
        ad_view.setAdSize(AdSize.BANNER);
        ad_view.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        ad_view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ad_layout.setVisibility(View.GONE);
            }
        });
        // Screens load ads on every resume, so the previous banner is replaced.
        ad_layout.removeAllViews();
        ad_layout.addView(ad_view);
        ad_view.loadAd(new AdRequest.Builder().build());
    }

    public static void ShowNativeAd(Activity activity, final FrameLayout native_ad_layout, final RelativeLayout ad_layout,
                                    final NativeAdView native_ad_view) {
        if (!IsAdAllowed(activity)) {
            ad_layout.setVisibility(View.GONE);
            return;
        }
        AdLoader ad_loader = new AdLoader.Builder(activity, EUGeneralHelper.ad_mob_native_ad_id)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The previous ad is destroyed before the new one is kept, so at most one
                        // is held.
                        DestroyNativeAd();
                        native_ad = nativeAd;

                        TextView headline = native_ad_view.findViewById(R.id.ad_headline);
                        headline.setText(nativeAd.getHeadline());
                        // The headline is registered as an asset view before setNativeAd binds the
                        // ad to the view.
                        native_ad_view.setHeadlineView(headline);
                        native_ad_view.setNativeAd(nativeAd);

                        // The same ad view is put back into the container on each load, after the
                        // container is cleared.
                        native_ad_layout.removeAllViews();
                        native_ad_layout.addView(native_ad_view);
                        ad_layout.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        ad_layout.setVisibility(View.GONE);
                    }
                })
                .build();
        ad_loader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A native ad has nothing to pause in the ads SDK; it stays bound to its view until destroyed.
     */
    public static void PauseNativeAd() {
    }

    /**
     * The field is static, so the ad outlives its screen until this runs. Calling it with nothing
     * held does nothing.
     */
    public static void DestroyNativeAd() {
        if (native_ad != null) {
            native_ad.destroy();
            native_ad = null;
        }
    }
}
