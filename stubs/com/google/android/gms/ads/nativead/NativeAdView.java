package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's native ad container: holds the ad and its headline view.
 */
public class NativeAdView extends FrameLayout {
    private View headline_view;
    private NativeAd native_ad;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View headline_view) {
        this.headline_view = headline_view;
    }

    /**
     * Only stores the ad; the SDK also registers it with the view.
     */
    public void setNativeAd(NativeAd native_ad) {
        this.native_ad = native_ad;
    }
}
