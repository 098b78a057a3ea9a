/*
 * Shows a home menu with three tiles that each open a separate screen for GPS details, the map or
 * satellite data, plus a back image that runs the same back handling as the system button. Each
 * onResume loads a native ad through the static AdNetworkClass helper and builds a new
 * interstitial manager; onPause and onDestroy pause and destroy that native ad. Back presses go
 * through the interstitial when the shared flag allows it. Both interstitial callbacks end in
 * BackScreen, which sets the open-ad flag and finishes the activity without a transition
 * animation.
 */
package com.talverel.gps.data.info.dp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.talverel.gps.data.info.dp.appads.AdNetworkClass;
import com.talverel.gps.data.info.dp.appads.MyInterstitialAdsManager;

public class HomeActivity extends AppCompatActivity {
    Animation objAnimation;
    /**
     * The three menu tiles; each click starts its own activity on top of this one.
     */
    LinearLayout my_gps_info, map_location, satellites_data;
    /**
     * Interstitial Ads Class
     */
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only a missing resource is caught; if it is thrown, the listeners after that point are
        // never attached.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);

            EUGeneralHelper.is_show_open_ad = true;

            objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

            my_gps_info = findViewById(R.id.my_gps_info);
            map_location = findViewById(R.id.map_location);
            satellites_data = findViewById(R.id.satellites_data);

            ImageView back_img = findViewById(R.id.back_img);
            back_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The animation is started, but onBackPressed runs right away without waiting
                    // for it to end.
                    view.startAnimation(objAnimation);
                    onBackPressed();
                }
            });

            my_gps_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GPSInfoScreen();
                }
            });

            map_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyLocationScreen();
                }
            });

            satellites_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SatelliteScreen();
                }
            });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a child screen reloads the native ad and
        // replaces the interstitial manager.
        AdMobConsent();
    }

    /**
     * Load the native and interstitial ads
     */
    private void AdMobConsent() {
        LoadNativeAd();
        LoadInterstitialAd();
    }

    /**
     * Load Native Ads
     */
    private void LoadNativeAd() {

        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        // Inflated without a parent, so the root's layout parameters are not applied; the view is
        // handed to AdNetworkClass together with the two containers.
        NativeAdView native_ad_view = (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null);

        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
        AdNetworkClass.ShowNativeAd(HomeActivity.this, frameLayout, ad_layout, native_ad_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdNetworkClass.PauseNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdNetworkClass.DestroyNativeAd();
    }

    /**
     * Load InterstitialAd Ads
     */
    private void LoadInterstitialAd() {
        // Both callbacks call BackScreen, so the back action completes whether the ad is shown or
        // fails.
        interstitialAdManager = new MyInterstitialAdsManager(HomeActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
            }
        };
    }

    /**
     * With an interstitial, the ad's callbacks call BackScreen once it closes or fails; otherwise
     * BackScreen finishes the activity before super.onBackPressed runs.
     */
    @Override
    public void onBackPressed() {
        if (EUGeneralHelper.is_show_interstitial_ad) {
            // The manager stays null until onResume has run LoadInterstitialAd, and in that case
            // the activity finishes directly.
            if (interstitialAdManager != null) {
                interstitialAdManager.ShowInterstitialAd(HomeActivity.this);
                // Returning skips super.onBackPressed, so the activity stays open until an ad
                // callback finishes it.
                return;
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
        // BackScreen has already run by this point.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Back Screen After Perform Back Task
     */
    private void BackScreen() {
        // The flag is set before finish, so it is already true by the time this screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Passing 0 for both animations suppresses the closing transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Open My GPS Info Screen through this method
     */
    private void GPSInfoScreen() {
        // No intent flags are set, so this activity stays below the new screen and is shown again
        // when that screen closes.
        Intent intent = new Intent(this, MyGpsInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Open My Location Screen through this method
     */
    private void MyLocationScreen() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    /**
     * Open Satellites Screen through this method
     */
    private void SatelliteScreen() {
        Intent intent = new Intent(this, SatelliteActivity.class);
        startActivity(intent);
    }
}
