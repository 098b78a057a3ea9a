/*
 * Static helpers for app-wide chores: rating and sharing the app through a store link, checking
 * connectivity, formatting the current date and time into shared static fields, and showing rate
 * and exit dialogs. RateApp builds the link from EUGeneralHelper.rate_url plus the package name
 * and passes it to ConformRateDialog, whose continue button opens that link. ExitDialog routes its
 * exit choice to ExitApp, which ends the task and the process. RateApp and ShareApp both clear the
 * shared is_show_open_ad flag in EUGeneralHelper and replace the stored static context.
 */
package com.talverel.gps.data.info.dp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EUGeneralClass {

    /**
     * Holds the context last passed to the constructor, RateApp or ShareApp; each of those calls
     * replaces it.
     */
    private static Context mContext;
    private static String TAG = "EUGeneralClass: ";

    /**
     * These formatters and strings are filled only by GetCurrentDateTime and stay null until it
     * has run once.
     */
    public static SimpleDateFormat df, sdf, sdt;
    public static String current_date_time, current_date, current_time;
    public static Date current_datetime;
    public static boolean is_online = false;

    public EUGeneralClass(Context context) {
        mContext = context;
    }

    public static void RateApp(Context context) {
        // Any exception while building the link or showing the dialog is printed and the method
        // returns without a dialog.
        try {
            mContext = context;
            String package_name = mContext.getPackageName();
            String link = EUGeneralHelper.rate_url + package_name;
            EUGeneralHelper.is_show_open_ad = false;
            ConformRateDialog(mContext, link, "Rate Our App", "If you are enjoy using our app. Would you mind rating us on Play Store.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShareApp(Context context) {
        try {
            mContext = context;
            String app_name = mContext.getResources().getString(R.string.app_name) + " :";
            String package_name = mContext.getPackageName();
            String link = EUGeneralHelper.rate_url + package_name;

            // The chooser lists apps that accept plain text; the message is the app name, a colon,
            // a newline and the store link.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, app_name);
            i.putExtra(Intent.EXTRA_TEXT, app_name + "\n" + link);
            mContext.startActivity(Intent.createChooser(i, "Share via"));
            // The flag is cleared only after the chooser starts, so a failure in startActivity
            // leaves it unchanged.
            EUGeneralHelper.is_show_open_ad = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists; on API 23 and up it must also use Wi-Fi,
     * cellular, Ethernet or Bluetooth transport, while older versions rely on
     * NetworkInfo.isConnected. The answer is returned, not stored in is_online.
     */
    public static Boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = cm.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            return actNw != null && (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        } else {
            NetworkInfo nwInfo = cm.getActiveNetworkInfo();
            return nwInfo != null && nwInfo.isConnected();
        }
    }

    /**
     * The pattern gives day, abbreviated month, year, 24-hour hour and minute, then the AM/PM
     * marker. That text is parsed back into a Date, which drops seconds, and the date-only and
     * time-only strings are derived from it. current_time is then overwritten by a 12-hour "hh:mm
     * aaa" format of a fresh Calendar. If parsing fails, current_date_time has already been set,
     * so the freshly formatted string is still returned while the later fields keep their old
     * values.
     */
    public static String GetCurrentDateTime() {
        try {
            Calendar cal = Calendar.getInstance();
            System.out.println("Current time => " + cal.getTime());
            df = new SimpleDateFormat("dd-MMM-yyyy HH:mm aa");
            current_date_time = df.format(cal.getTime());
            current_datetime = df.parse(current_date_time);
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            sdt = new SimpleDateFormat("HH:mm aa");
            current_date = sdf.format(current_datetime);
            current_time = sdt.format(current_datetime);
            current_time = (String) DateFormat.format("hh:mm aaa", Calendar.getInstance().getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return current_date_time;
    }

    /**
     * The mContext parameter shadows the static field, so the continue listener opens app_url with
     * the caller's context rather than the stored one.
     */
    public static void ConformRateDialog(Context mContext, final String app_url, String title, String message) {
        final Dialog conform_dialog = new Dialog(mContext, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate_us);

        TextView txt_header = conform_dialog.findViewById(R.id.dialog_rate_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_rate_txt_message);
        Button btn_continue = conform_dialog.findViewById(R.id.dialog_rate_btn_continue);
        Button btn_cancel = conform_dialog.findViewById(R.id.dialog_rate_btn_cancel);

        txt_header.setText(title);
        txt_message.setText(message);
        btn_continue.setText("Rate Now");
        btn_cancel.setText("Cancel");

        btn_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    Uri uri = Uri.parse(app_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Dismissal sits after the try so the dialog closes whether or not an app could
                // handle the link.
                conform_dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * The context inflates the dialog while the activity is the one finished on exit, so the two
     * may differ. Exit dismisses first and then calls ExitApp; Cancel only dismisses.
     */
    public static void ExitDialog(Context context, Activity activity) {
        final Dialog exit_dialog = new Dialog(context, R.style.TransparentBackground);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.dialog_exit);

        TextView txt_header = exit_dialog.findViewById(R.id.dialog_exit_txt_header);
        TextView txt_message = exit_dialog.findViewById(R.id.dialog_exit_txt_message);
        RelativeLayout rel_continue = exit_dialog.findViewById(R.id.dialog_exit_rel_continue);
        RelativeLayout rel_cancel = exit_dialog.findViewById(R.id.dialog_exit_rel_cancel);
        final TextView txt_continue = exit_dialog.findViewById(R.id.dialog_exit_txt_continue);
        final TextView txt_cancel = exit_dialog.findViewById(R.id.dialog_exit_txt_cancel);

        txt_header.setText("Conform Exit");
        txt_message.setText("Are you sure you want to exit from application?\nThank You for Using Our Application!");
        txt_continue.setText("Exit");
        txt_cancel.setText("Cancel");

        rel_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exit_dialog.dismiss();
                ExitApp(activity);
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                exit_dialog.dismiss();
            }
        });

        exit_dialog.show();
    }

    /**
     * Finishes the activity and removes its task from recents, then kills the current process and
     * calls System.exit(0).
     */
    public static void ExitApp(Activity activity) {
        activity.finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        activity.finishAffinity();
    }

    /**
     * Unlike ExitApp, this only finishes this activity and those below it in the task with the
     * same affinity, leaving the process running.
     */
    public static void FinishApp(Activity activity) {
        activity.finishAffinity();
    }
}
