/*
 * Holds the system splash screen while it decides how to reach StartActivity: directly without
 * ads, or after consent checks and an AdMob interstitial. Every step is posted on one main-thread
 * Handler: 1 s to SetView, 5 s more to branch on the purchase, network and Play checks, then
 * either a 3 s wait before HomeScreen or the consent and ad flow. DoConsentProcess and
 * LoadConsentForm record consent state in FastSave before ContinueAdsProcess loads the
 * interstitial. On the ad route, the Ad_Show flag lets only the first of the loaded, failed and 15
 * s timeout paths open StartActivity, and onDestroy cancels whatever is still pending.
 */
package com.talverel.gps.data.info.dp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {
    String TAG = "SplashActivity :";
    /**
     * Seconds waited by ContinueWithoutAdsProcess; added to the 1 s and 5 s delays before it, the
     * no-ads route reaches StartActivity about 9 s after onCreate.
     */
    int waiting_second = 3;
    /**
     * Guard for the ad route: it is set true just before the interstitial load and cleared by
     * whichever path opens StartActivity first, so the timeout and failure timers do nothing once
     * it is false.
     */
    boolean Ad_Show = false;
    /**
     * Result of the purchase check in SetView; true sends the flow straight to the no-ads route.
     */
    boolean in_app_check = false;

    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;

    ConsentInformation mConsentInformation;
    ConsentForm mConsentForm;

    /**
     * Read by the splash keep-on-screen condition; only the consent form path sets it false, so on
     * every other route the condition keeps returning true.
     */
    private boolean keepSplashOn = true;
    private final int SPLASH_API_DELAY = 1000;
    // Runs every delayed step, so that onDestroy can cancel those still waiting.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EUGeneralHelper.is_show_open_ad = false;
            SetView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // installSplashScreen is called before super.onCreate so the splash screen is attached to
        // this activity before its normal creation runs.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return keepSplashOn;
            }
        });

        // First step of the chain: mRunnable runs once, after SPLASH_API_DELAY of 1000 ms.
        handler.postDelayed(mRunnable, SPLASH_API_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on this handler, so SetView's branch, the 3
        // s and 15 s timers and the failure timer cannot open StartActivity after this activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private void SetView() {

        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        // Waits 5 s before branching. A purchase saves REMOVE_ADS, which ErrorProcess reads; being
        // offline or failing the Play check both lead to the no-ads route, and only an online Play
        // user reaches the consent flow.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (in_app_check) { // In App

                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

                    ContinueWithoutAdsProcess();
                } else {

                    if (EUGeneralClass.isOnline(SplashActivity.this)) {

                        if (FireBaseInitializeApp.IsGooglePlayUser())
                            DoConsentProcess();
                        else
                            ContinueWithoutAdsProcess();
                    } else
                        ContinueWithoutAdsProcess();
                }
            }
        }, 5 * 1000);

    }

    private void DoConsentProcess() {

        // Set tag for under age of consent. false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {

                        // Any status other than NOT_REQUIRED, including UNKNOWN, sets EEA_USER_KEY
                        // to true.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {

                            FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, false);
                            Log.e(TAG, "User Consent not required!");
                        } else {

                            FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true);
                            Log.e(TAG, "User Consent required!");
                        }

                        // An available form overrides the status result and sets EEA_USER_KEY to
                        // true. The form is loaded only until ADS_CONSENT_SET_KEY has been saved
                        // once; after that, each launch goes straight to ContinueAdsProcess.
                        if (mConsentInformation.isConsentFormAvailable()) {

                            Log.e(TAG, "Consent Form needed!");
                            FastSave.getInstance().saveBoolean(EUGeneralHelper.EEA_USER_KEY, true);

                            if (FastSave.getInstance().getBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, false)) {

                                Log.e(TAG, "Consent already set!");

                                ContinueAdsProcess();
                            } else{

                                LoadConsentForm();
                            }

                        } else {

                            Log.e(TAG, "Consent From not needed!");

                            ContinueAdsProcess();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {

                        Log.e(TAG, "Consent From Failure!");
                        // A failed consent update still moves on: ErrorProcess picks the route
                        // from the saved REMOVE_ADS flag.
                        ErrorProcess();
                    }
                });
    }

    public void LoadConsentForm() {

        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        mConsentForm = consentForm;
                        // A reload after the form was dismissed only keeps the new form, as the
                        // ads flow has already continued.
                        if (FastSave.getInstance().getBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, false)) {
                            return;
                        }
                        // The form is shown only while status is REQUIRED. Otherwise the ads flow
                        // continues at once.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The system splash is released right before the form is shown.
                            keepSplashOn = false;
                            mConsentForm.show(SplashActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {

                                            // The form is reloaded after dismissal. Its result
                                            // arrives after the flag is saved and the ads flow
                                            // continues here, so it moves nothing on.
                                            LoadConsentForm();

                                            FastSave.getInstance().saveBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, true);

                                            ContinueAdsProcess();
                                        }
                                    });
                        } else {
                            ContinueAdsProcess();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {

                        Log.e(TAG, "Consent From Failure!");

                        // A failed reload after dismissal leaves the continued flow alone.
                        if (!FastSave.getInstance().getBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, false)) {
                            ErrorProcess();
                        }
                    }
                }
        );
    }

    /**
     * Takes the ad route unless REMOVE_ADS was saved on this launch or an earlier one;
     * ContinueAdsProcess can still turn to the no-ads route when the stored Play flag is false.
     */
    private void ErrorProcess() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            ContinueWithoutAdsProcess();
        } else {

            ContinueAdsProcess();
        }
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void ContinueAdsProcess() {

        Log.e("SplashScreen","Continue Ads process call!");
        // Reads the stored Play flag, not the live check used in SetView; when that flag is false
        // or unset, the ad route is skipped even after consent.
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {

            // Timeout: after 15 s, if Ad_Show is still true, neither a shown ad nor the failure
            // timer has opened StartActivity, so HomeScreen does it. It is posted before the load,
            // so it also covers a load that has not called back.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Ad_Show) {
                        HomeScreen();
                    }
                }
            }, 15 * 1000);

            LoadAdMobInterstitialAd();
        } else {

            ContinueWithoutAdsProcess();
        }
    }

    private void ContinueWithoutAdsProcess() {

        EUGeneralHelper.is_ad_closed = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                HomeScreen();
            }
        }, waiting_second * 1000);
    }

    private void LoadAdMobInterstitialAd() {

        interstitial_adRequest = new AdRequest.Builder().build();

        // Set before the load call, so the timeout and failure timers find the route open.
        Ad_Show = true;

        InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {

                ad_mob_interstitial = interstitialAd;

                // The ad is shown only while the app process is at least STARTED; if it loads in
                // the background, Ad_Show stays true and the 15 s timer opens StartActivity
                // without an ad. StartActivity is started first and stays beneath the ad, and this
                // activity finishes only when the ad is dismissed.
                if (Ad_Show && ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    HomeScreenWithoutFinish();
                    Ad_Show = false;
                    DisplayInterstitialAd();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ad_mob_interstitial = null;
                EUGeneralHelper.is_ad_closed = true;
                // After 3 s this opens StartActivity unless the 15 s timer already has; Ad_Show
                // still being true means no path has run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Ad_Show){
                            HomeScreen();
                        }
                    }
                }, 3 * 1000);
            }
        });
    }

    private void DisplayInterstitialAd(){
        if(ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");

                    // On the ad route this activity finishes here, because StartActivity was
                    // started without finishing it.
                    finish();
                    overridePendingTransition(0, 0);

                    EUGeneralHelper.is_ad_closed = true;
                    EUGeneralHelper.is_show_open_ad = true;

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.e("TAG", "The ad failed to show.");
                    // StartActivity is already open beneath, so the splash closes as after the ad.
                    onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {

                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }

        // The only caller runs right after onAdLoaded stores the ad, so the field is set when show
        // is called.
        ad_mob_interstitial.show(this);
        EUGeneralHelper.is_show_open_ad = false;
    }

    /**
     * Used only on the ad route; this activity stays alive under the interstitial so that the
     * dismiss callback can finish it.
     */
    private void HomeScreenWithoutFinish() {
        Ad_Show = false;
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }

    /**
     * Clears Ad_Show first, so any timer still pending finds the route closed and does not start
     * StartActivity a second time.
     */
    private void HomeScreen() {
        Ad_Show = false;
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        ExitApp();
    }

    private void ExitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
