/*
 * Builds a new ConsentInformation on each call, all sharing the one static status. The form is a
 * local Dialog, whereas the UMP SDK loads its form as a web page. Agree always sets OBTAINED and
 * passes a null FormError.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Google's User Messaging Platform. The consent form is a plain dialog with an "Agree"
 * button; dismissing it sets the consent OBTAINED. A form loads only with an active network.
 */
public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(final Context context, final OnConsentFormLoadSuccessListener successListener,
                                       final OnConsentFormLoadFailureListener failureListener) {
        final boolean online = ConsentInformation.isOnline(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    successListener.onConsentFormLoadSuccess(new DialogConsentForm());
                } else {
                    failureListener.onConsentFormLoadFailure(new FormError(1, "No network"));
                }
            }
        });
    }

    private static class DialogConsentForm implements ConsentForm {
        @Override
        public void show(Activity activity, final OnConsentFormDismissedListener listener) {
            final Dialog dialog = new Dialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(32, 32, 32, 32);
            TextView message = new TextView(activity);
            message.setText("This app shows ads. Do you agree to their use of your data?");
            Button agree = new Button(activity);
            agree.setText("Agree");
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    ConsentInformation.consent_status = ConsentInformation.ConsentStatus.OBTAINED;
                    listener.onConsentFormDismissed(null);
                }
            });
            layout.addView(message);
            layout.addView(agree);
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
