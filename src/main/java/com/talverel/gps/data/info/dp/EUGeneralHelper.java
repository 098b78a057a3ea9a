/*
 * Holds app-wide static settings: ad display flags, ad unit ids filled at startup by
 * FireBaseInitializeApp, store and policy links, the ad-removal product id, and the FastSave keys
 * used for purchase, consent and installer state.
 */
package com.talverel.gps.data.info.dp;

import android.app.Application;

public class EUGeneralHelper extends Application {

    public static boolean is_show_interstitial_ad = true;
    public static String rate_url = "https://play.google.com/store/apps/details?id=";
    public static final String privacy_policy_url = "http://policy.example/privacy_policy.html";
    public static boolean is_show_open_ad = true;
    public static boolean is_ad_closed;
    /**
     * Filled in this order from the native string split in FireBaseInitializeApp.onCreate; null
     * until then.
     */
    public static String ad_mob_pub_id, ad_mob_app_id, ad_mob_banner_ad_id, ad_mob_banner_rectangle_ad_id, ad_mob_interstitial_ad_id, ad_mob_native_ad_id, ad_mob_app_open_ad_id;

    //- in-app product
    public static String REMOVE_ADS_PRODUCT_ID = "ad.free_remove.ads";

    //- paid service
    public static final String REMOVE_ADS_KEY = "REMOVE_ADS";

    //- consent service
    public static final String ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET";
    public static final String EEA_USER_KEY = "EEA_USER";
    public final static String GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USERS_ONLY";
}
