/*
 * Shows the saved speed, accuracy, altitude and date-format choices and lets the user change each
 * one through a small dialog. onCreate reads Preferences once to fill the four labels. Each option
 * click then writes the new value to Preferences, updates the label and dismisses its dialog, so
 * the screen and the store stay in step without a reload. Native and interstitial ads are set up
 * in onResume and are paused or destroyed through static AdNetworkClass calls. Leaving goes
 * through onBackPressed, which hands over to the interstitial manager when one exists and
 * otherwise finishes through BackScreen.
 */
package com.talverel.gps.data.info.dp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.talverel.gps.data.info.dp.appads.AdNetworkClass;
import com.talverel.gps.data.info.dp.appads.MyInterstitialAdsManager;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Tappable rows that each open one choice dialog; the matching value labels are the TextView
     * fields below.
     */
    LinearLayout speed_unit,accuracy_unit,Altitude_unit,date_format;
    Animation objAnimation;
    /**
     * Built in onResume by LoadInterstitialAd and replaced on every later resume; while it is
     * null, onBackPressed falls back to BackScreen.
     */
    MyInterstitialAdsManager interstitialAdManager;
    TextView speed_txt,Accuracy_txt,Altitude_txt,date_txt;
    /**
     * Read once in onCreate and written by every dialog option; the anonymous listeners reach it
     * through this field, so it must be set before any row can be tapped.
     */
    Preferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Set to true on entering this screen, and set to true again by BackScreen on leaving, so
        // it reads true whichever way this screen is used.
        EUGeneralHelper.is_show_open_ad = true;

        // One animation instance shared by the back button; it starts on the tapped view while
        // onBackPressed runs at once, without waiting for it to end.
        objAnimation = AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.viewpush);
        ImageView back_img = findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                onBackPressed();
            }
        });

        speed_unit=findViewById(R.id.speed_unit);
        accuracy_unit=findViewById(R.id.accuracy_unit);
        Altitude_unit=findViewById(R.id.Altitude_unit);
        date_format=findViewById(R.id.date_format);

        speed_txt=findViewById(R.id.speed_txt);
        Accuracy_txt=findViewById(R.id.Accuracy_txt);
        Altitude_txt=findViewById(R.id.Altitude_txt);
        date_txt=findViewById(R.id.date_txt);

        preferences=new Preferences(SettingsActivity.this);

        // The speed, accuracy and altitude labels show the strings the getters return as they are,
        // with no mapping applied here.
        speed_txt.setText(preferences.getspeed());
        Accuracy_txt.setText(preferences.getaccuracy());
        Altitude_txt.setText(preferences.getaltitude());
        // Stored date codes map to sample text here and again in the date dialog, so a new code
        // must be added in both places. Example: fom3 gives January 1,2020, while an unlisted code
        // such as fom5 reaches the final else and shows 1-1-2020, the same text as fom6.
        String str=preferences.getdateformate();
        if (str.equals("fom1"))
        {
            date_txt.setText("1/1/20");
        }
        else if (str.equals("fom2"))
        {
            date_txt.setText("Jan 1,2020");
        }
        else if (str.equals("fom3"))
        {
            date_txt.setText("January 1,2020");
        }
        else if (str.equals("fom4"))
        {
            date_txt.setText("Monday, January 1,2020");
        }
        else if (str.equals("fom6"))
        {
            date_txt.setText("1-1-2020");
        }
        else
        {
            date_txt.setText("1-1-2020");
        }

        // Each tap builds a fresh Dialog, and the option listeners capture that dialog as a final
        // local so they can dismiss it; nothing is reused between taps.
        speed_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog=new Dialog(SettingsActivity.this);
                dialog.setContentView(R.layout.dialog_units);
                TextView txt_Metric=dialog.findViewById(R.id.metric);
                TextView txt_Imperial=dialog.findViewById(R.id.imperial);
                TextView txt_mps=dialog.findViewById(R.id.mps);
                txt_Metric.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored key and the shown label differ here: Metric is saved while
                        // km/h is displayed, and likewise Imperial with mile/h and mps with
                        // meter/sec.
                        preferences.setspeed("Metric");
                        speed_txt.setText("km/h");
                        dialog.dismiss();
                    }
                });
                txt_Imperial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setspeed("Imperial");
                        speed_txt.setText("mile/h");
                        dialog.dismiss();
                    }
                });
                txt_mps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setspeed("mps");
                        speed_txt.setText("meter/sec");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Accuracy options store exactly the text they display, so the label and the saved value
        // match after each choice.
        accuracy_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog=new Dialog(SettingsActivity.this);
                dialog.setContentView(R.layout.accuracy_dialog);
                TextView txt_Meters=dialog.findViewById(R.id.Meters);
                TextView txt_Kilometer=dialog.findViewById(R.id.Kilometer);
                TextView txt_Miles=dialog.findViewById(R.id.Miles);
                TextView txt_Yards=dialog.findViewById(R.id.Yards);
                TextView txt_Feet=dialog.findViewById(R.id.Feet);
                txt_Meters.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaccuracy("Meters");
                        Accuracy_txt.setText("Meters");
                        dialog.dismiss();
                    }
                });
                txt_Feet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaccuracy("Feet");
                        Accuracy_txt.setText("Feet");
                        dialog.dismiss();
                    }
                });
                txt_Kilometer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaccuracy("Kilometer");
                        Accuracy_txt.setText("Kilometer");
                        dialog.dismiss();
                    }
                });
                txt_Miles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaccuracy("Miles");
                        Accuracy_txt.setText("Miles");
                        dialog.dismiss();
                    }
                });
                txt_Yards.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaccuracy("Yards");
                        Accuracy_txt.setText("Yards");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Reuses the accuracy dialog layout and its five option ids, but every option here writes
        // to the altitude preference and the altitude label instead.
        Altitude_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog=new Dialog(SettingsActivity.this);
                dialog.setContentView(R.layout.accuracy_dialog);
                TextView txt_Meters=dialog.findViewById(R.id.Meters);
                TextView txt_Kilometer=dialog.findViewById(R.id.Kilometer);
                TextView txt_Miles=dialog.findViewById(R.id.Miles);
                TextView txt_Yards=dialog.findViewById(R.id.Yards);
                TextView txt_Feet=dialog.findViewById(R.id.Feet);
                txt_Meters.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaltitude("Meters");
                        Altitude_txt.setText("Meters");
                        dialog.dismiss();
                    }
                });
                txt_Feet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaltitude("Feet");
                        Altitude_txt.setText("Feet");
                        dialog.dismiss();
                    }
                });
                txt_Kilometer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaltitude("Kilometer");
                        Altitude_txt.setText("Kilometer");
                        dialog.dismiss();
                    }
                });
                txt_Miles.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaltitude("Miles");
                        Altitude_txt.setText("Miles");
                        dialog.dismiss();
                    }
                });
                txt_Yards.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setaltitude("Yards");
                        Altitude_txt.setText("Yards");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The dialog rows use the same fom codes that the onCreate mapping reads; no fom5 row
        // exists, so the codes run fom1 to fom4 and then fom6.
        date_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog=new Dialog(SettingsActivity.this);
                dialog.setContentView(R.layout.add_date);
                RelativeLayout fom1=dialog.findViewById(R.id.fom1);
                RelativeLayout fom2=dialog.findViewById(R.id.fom2);
                RelativeLayout fom3=dialog.findViewById(R.id.fom3);
                RelativeLayout fom4=dialog.findViewById(R.id.fom4);
                RelativeLayout fom6=dialog.findViewById(R.id.fom6);
                fom1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setdateformate("fom1");
                        date_txt.setText("1/1/20");
                        dialog.dismiss();
                    }
                });
                fom2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setdateformate("fom2");
                        date_txt.setText("Jan 1,2020");
                        dialog.dismiss();
                    }
                });
                fom3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setdateformate("fom3");
                        date_txt.setText("January 1,2020");
                        dialog.dismiss();
                    }
                });
                fom4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setdateformate("fom4");
                        date_txt.setText("Monday, January 1,2020");
                        dialog.dismiss();
                    }
                });
                fom6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        preferences.setdateformate("fom6");
                        date_txt.setText("1-1-2020");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so each return to the front inflates a new native ad view and
        // creates a new interstitial manager that replaces the previous one.
        AdMobConsent();
    }
    private void AdMobConsent() {

        LoadNativeAd();
        LoadInterstitialAd();
    }
    private void LoadNativeAd()
    {
        // ad_layout and native_ad_layout are looked up in activity_settings; the NativeAdView is
        // inflated with a null parent, so it is not attached to any layout when passed to
        // ShowNativeAd.
        RelativeLayout native_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowNativeAd(SettingsActivity.this, findViewById(R.id.native_ad_layout), native_layout,
                (NativeAdView) getLayoutInflater().inflate(R.layout.layout_native_ad, null));
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Static calls with no arguments, so the ad they pause here or destroy in onDestroy is
        // whatever AdNetworkClass holds, not a reference kept by this activity.
        AdNetworkClass.PauseNativeAd();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdNetworkClass.DestroyNativeAd();
    }
    private void LoadInterstitialAd()
    {
        // BackScreen finishes this screen once the interstitial closes, or when there is none.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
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
     * While the manager exists, leaving goes through the interstitial, and BackScreen runs from
     * its callbacks. Without a manager, BackScreen finishes directly, super.onBackPressed also
     * runs, and the zero transition suppresses the exit animation.
     */
    @Override
    public void onBackPressed() {

        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(SettingsActivity.this);
            return;
        } else
            BackScreen();

        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
    /**
     * Single exit step for both interstitial outcomes and for the case with no manager.
     */
    private void BackScreen()
    {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
