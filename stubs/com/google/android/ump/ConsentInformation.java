/*
 * Keeps consent in a static field that lasts only as long as the process, whereas the UMP SDK
 * stores it on the device. The update ignores its parameters and never yields NOT_REQUIRED.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's User Messaging Platform: the consent state of this app, kept in memory for
 * the process. Consent is REQUIRED, with a form available, until a form has been dismissed; then it
 * is OBTAINED. An update fails without an active network.
 */
public class ConsentInformation {
    static int consent_status = ConsentStatus.UNKNOWN;
    private final Context context;

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         final OnConsentInfoUpdateFailureListener failureListener) {
        final boolean online = isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    failureListener.onConsentInfoUpdateFailure(new FormError(1, "No network"));
                    return;
                }
                if (consent_status != ConsentStatus.OBTAINED) {
                    consent_status = ConsentStatus.REQUIRED;
                }
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetwork() != null;
    }

    public int getConsentStatus() {
        return consent_status;
    }

    public boolean isConsentFormAvailable() {
        return consent_status != ConsentStatus.UNKNOWN;
    }

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
