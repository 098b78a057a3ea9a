/*
 * Starts app-wide services when the application is created: it logs an app-open analytics event,
 * initialises FastSave, fills EUGeneralHelper's ad unit ids from a native string, saves whether
 * the installer is one of six recognised stores, and checks billing for an ad-removal purchase.
 * Purchase state is shared through FastSave under EUGeneralHelper.REMOVE_ADS_KEY: the startup
 * query, onPurchasesUpdated and InAppPurchaseHandle write it, and IsAdPurchased reads it.
 * IsGooglePlayUser likewise reads the installer flag saved in onCreate. Until the asynchronous
 * billing query answers, IsAdPurchased returns whatever was saved earlier, or false if nothing
 * was.
 */
package com.talverel.gps.data.info.dp;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication implements PurchasesUpdatedListener {

    /**
     * Set in onCreate and returned by getInstance; null before the application has been created.
     */
    private static FireBaseInitializeApp fire_base_app;
    FirebaseAnalytics mFirebaseAnalytics;

    private static String google_play_store_package = "com.android.vending";
    private static String samsung_store_package = "com.sec.android.app.samsungapps";
    private static String amazon_store_package = "com.amazon.venezia";
    private static String xiomi_store_package = "com.xiaomi.market";
    private static String oppo_store_package = "com.oppo.market";
    private static String vivo_store_package = "com.vivo.appstore";

    /**
     * Created by CheckInAppPurchase and reused by InAppPurchaseHandle for acknowledgements, so
     * purchases can only be acknowledged after onCreate has run.
     */
    private static BillingClient mBillingClient;
    private static boolean is_ad_purchased = false;
    private static boolean is_google_user = false;

    static {
        // Loads the native library when the class is initialised; StringADMobCode depends on it
        // and would throw UnsatisfiedLinkError without it.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString("screen_class","OpenApp");
        bundle.putString("screen_name","App Open");
        mFirebaseAnalytics.logEvent("app_open",bundle);

        FastSave.init(getApplicationContext());
        // The native string is split on "::" and its first seven pieces fill the ad ids in a fixed
        // order; fewer than seven pieces throw ArrayIndexOutOfBoundsException and halt onCreate
        // before the store and billing checks.
        String[] ad_ids = StringADMobCode().split("::");
        EUGeneralHelper.ad_mob_pub_id = ad_ids[0];
        EUGeneralHelper.ad_mob_app_id = ad_ids[1];
        EUGeneralHelper.ad_mob_banner_ad_id = ad_ids[2];
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = ad_ids[3];
        EUGeneralHelper.ad_mob_interstitial_ad_id = ad_ids[4];
        EUGeneralHelper.ad_mob_native_ad_id = ad_ids[5];
        EUGeneralHelper.ad_mob_app_open_ad_id = ad_ids[6];

        try {
            //- check app is google user or not
            boolean is_googleUser = isInstalledViaGooglePlay(getApplicationContext());
            FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, is_googleUser);
        }catch (Exception e) {
            e.printStackTrace();
            // If the installer check throws, the user is treated as a store user and true is
            // saved.
            FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, true);
        }
        // Runs last because its callbacks write through FastSave, which must already be
        // initialised above.
        CheckInAppPurchase();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it must follow super.attachBaseContext; it
        // runs before onCreate so secondary dex classes are available there.
        MultiDex.install(this);
    }

    /**
     * Implemented in the native library loaded above; onCreate expects it to return seven ids
     * joined by "::".
     */
    public native String StringADMobCode();

    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    /**
     * Delegates to isInstalledVia, so it returns true for any of the six listed stores, not only
     * one.
     */
    public static boolean isInstalledViaGooglePlay(Context ctx) {
        return isInstalledVia(ctx);
    }

    /**
     * Compares the installer package name case-insensitively with the six store packages and
     * returns true on the first match; a null installer returns false.
     */
    public static boolean isInstalledVia(Context ctx) {
        String preferredStore = getInstallerPackageName(ctx);
        if(preferredStore==null) {
            return false;
        }

        if(preferredStore.equalsIgnoreCase(google_play_store_package)) {
            return true;
        }

        if(preferredStore.equalsIgnoreCase(samsung_store_package)) {
            return true;
        }

        if(preferredStore.equalsIgnoreCase(amazon_store_package)){
            return true;
        }

        if(preferredStore.equalsIgnoreCase(xiomi_store_package)){
            return true;
        }

        if(preferredStore.equalsIgnoreCase(oppo_store_package)){
            return true;
        }

        return preferredStore.equalsIgnoreCase(vivo_store_package);
    }

    /**
     * On API 30 and up it asks getInstallSourceInfo for the installing package; below that, or if
     * no info object comes back, it uses the older getInstallerPackageName. A failed package
     * lookup returns an empty name, which matches none of the stores.
     */
    private static String getInstallerPackageName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                if(installSourceInfo!=null) {
                    return installSourceInfo.getInstallingPackageName();
                }

            }

            return packageManager.getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Reads the flag saved in onCreate, defaulting to false if it was never written, and logs it
     * at error level.
     */
    public static boolean IsGooglePlayUser() {
        is_google_user = FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false);
        Log.e("InitializeApp", "Is Google User :- " + is_google_user);
        return is_google_user;
    }

    //- check to already purchased in_app product
    private void CheckInAppPurchase() {
        // Builds a client that accepts pending one-time purchases and sends new purchase updates
        // to onPurchasesUpdated, then connects. The purchase query is sent whatever setup result
        // arrives, and a disconnect leaves the saved flag as it was.
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(params).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                try {
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            // Matches the product id anywhere in the text of the purchase list, so
                            // any owned purchase mentioning it sets the flag true, while an empty
                            // list sets it false.
                            if (purchases.toString().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
                                Log.e("InitializeApp", "Ads Purchased.....");
                            } else {
                                FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false);
                                Log.e("InitializeApp", "Ads Not Purchased.....");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Returns the last saved ad-removal flag, false if never written; the billing callbacks may
     * change it after this returns.
     */
    public static boolean IsAdPurchased() {
        is_ad_purchased = FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false);
        Log.e("InitializeApp", "Ads Purchased :- " + is_ad_purchased);
        return is_ad_purchased;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Only an OK result with a non-null list reaches InAppPurchaseHandle; a cancelled flow
        // changes nothing, and ITEM_ALREADY_OWNED sets the ad-removal flag whatever product was
        // involved.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                InAppPurchaseHandle(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
            Log.e("InitializeApp", "Ads Purchased.....");
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled, so pending ones wait for a later update.
     * An unacknowledged purchase is acknowledged and sets the flag when the acknowledgement
     * returns OK, for any product; an already acknowledged one sets it only if it includes the
     * ad-removal product id.
     */
    private void InAppPurchaseHandle(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener purchaseAck = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
                    }
                }
            };

            // Play Billing refunds purchases that are not acknowledged in time, so each new
            // purchase is acknowledged here.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseAck);
            } else if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
            }
        }
    }
}
