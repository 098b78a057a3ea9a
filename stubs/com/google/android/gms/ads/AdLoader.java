/*
 * Delivers a fixed native ad or a load error on the main looper without any request: the Builder
 * drops its Context and loadAd ignores its AdRequest, both of which the SDK uses for its network
 * load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad loader. No ad is fetched: a load with an ad
 * unit id gives a native ad whose headline is "Ad"; a load without one fails.
 */
public class AdLoader {
    private final String ad_unit_id;
    private final NativeAd.OnNativeAdLoadedListener native_listener;
    private final AdListener ad_listener;

    private AdLoader(Builder builder) {
        ad_unit_id = builder.ad_unit_id;
        native_listener = builder.native_listener;
        ad_listener = builder.ad_listener;
    }

    public void loadAd(AdRequest ad_request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = LoadAdError.checkAdUnitId(ad_unit_id);
                if (error != null) {
                    if (ad_listener != null) ad_listener.onAdFailedToLoad(error);
                    return;
                }
                if (native_listener != null) native_listener.onNativeAdLoaded(new NativeAd("Ad"));
                if (ad_listener != null) ad_listener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final String ad_unit_id;
        private NativeAd.OnNativeAdLoadedListener native_listener;
        private AdListener ad_listener;

        public Builder(Context context, String ad_unit_id) {
            this.ad_unit_id = ad_unit_id;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener native_listener) {
            this.native_listener = native_listener;
            return this;
        }

        public Builder withAdListener(AdListener ad_listener) {
            this.ad_listener = ad_listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
