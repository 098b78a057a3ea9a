package com.talverel.gps.data.info.dp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

/**
 * Test helpers: the state the ad rules read (network, store flag, purchase), the clock, and
 * finding a dialog's view by its text.
 */
final class Env {

    private Env() {
    }

    /**
     * The cast throws ClassCastException unless the application under test is a
     * FireBaseInitializeApp.
     */
    static FireBaseInitializeApp app() {
        return (FireBaseInitializeApp) RuntimeEnvironment.getApplication();
    }

    /** An active Wi-Fi network, or no active network at all. */
    static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities are attached to the current active network before it is marked active, so a
        // transport check reads Wi-Fi.
        if (on) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        shadowOf(cm).setDefaultNetworkActive(on);
    }

    /** The saved flags the ad rules read, as the app's start and billing would leave them. */
    static void user(boolean store_user, boolean purchased) {
        FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, store_user);
        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, purchased);
    }

    /**
     * Advances the paused main looper's clock by the given time, running tasks posted with delays
     * up to then.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view in the dialog whose text is exactly the given text, or null. */
    static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // contentEquals takes any CharSequence, so styled or spanned labels still match plain
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so when several views share the text the first one found
            // wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
