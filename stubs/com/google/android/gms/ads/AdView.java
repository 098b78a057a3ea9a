/*
 * On the next main-looper turn, fills itself as a fixed "Ad" bar sized from the AdSize in dp,
 * ignoring the AdRequest, whereas the SDK's AdView loads a banner over the network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view. No ad is fetched: a load with an ad unit id
 * draws a plain bar with the word "Ad"; a load without one fails.
 */
public class AdView extends TextView {
    private String ad_unit_id;
    private AdSize ad_size;
    private AdListener ad_listener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String ad_unit_id) {
        this.ad_unit_id = ad_unit_id;
    }

    public void setAdSize(AdSize ad_size) {
        this.ad_size = ad_size;
    }

    public void setAdListener(AdListener ad_listener) {
        this.ad_listener = ad_listener;
    }

    public void loadAd(AdRequest ad_request) {
        if (ad_size == null) {
            throw new IllegalStateException("The ad size must be set before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = LoadAdError.checkAdUnitId(ad_unit_id);
                if (error != null) {
                    if (ad_listener != null) ad_listener.onAdFailedToLoad(error);
                    return;
                }
                setText("Ad");
                setTextColor(Color.BLACK);
                setBackgroundColor(0xFFFFE082);
                float density = getResources().getDisplayMetrics().density;
                setWidth((int) (ad_size.getWidth() * density));
                setHeight((int) (ad_size.getHeight() * density));
                if (ad_listener != null) ad_listener.onAdLoaded();
            }
        });
    }
}
