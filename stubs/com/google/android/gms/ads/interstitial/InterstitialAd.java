/*
 * Returns an ad on the main looper and shows it as a non-cancelable Dialog over the given
 * activity, which is why ShadowDialog can find it. The SDK instead shows interstitials in an
 * activity of its own. The showed callback fires right after the dialog opens, and the dismissed
 * callback fires when Close dismisses it.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads SDK's interstitial. No ad is fetched: a load with an ad unit
 * id gives an ad whose show() opens a plain full-screen dialog with the word "Ad" and a "Close"
 * button; a load without one fails. An ad shows once.
 */
public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, final String ad_unit_id, AdRequest ad_request, final InterstitialAdLoadCallback load_callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = LoadAdError.checkAdUnitId(ad_unit_id);
                if (error != null) {
                    load_callback.onAdFailedToLoad(error);
                } else {
                    load_callback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad can't be shown", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        final Dialog ad_dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFFFE082);
        TextView ad_text = new TextView(activity);
        ad_text.setText("Ad");
        ad_text.setTextColor(Color.BLACK);
        ad_text.setTextSize(48);
        Button close_button = new Button(activity);
        close_button.setText("Close");
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad_dialog.dismiss();
            }
        });
        layout.addView(ad_text);
        layout.addView(close_button);
        ad_dialog.setContentView(layout);
        ad_dialog.setCancelable(false);
        ad_dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
        ad_dialog.show();
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
