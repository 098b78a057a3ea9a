/*
 * Asks for and checks the location permissions, plus the notification permission from Android 13
 * (TIRAMISU) on, and shows a dialog that leads to this app's system settings page. The constructor
 * stores the activity in a static field, and every static method reads that field. So an instance
 * must be built before any method is called, and the most recently built activity is the one used.
 * permissions(), HasPermission and checkRequestPermissionRationale each pick the same permission
 * set from the running SDK level.
 */
package com.talverel.gps.data.info.dp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionClass {
    /**
     * Set only by the constructor and shared by all instances; it stays null until a
     * PermissionClass is constructed.
     */
    public static Activity mActivity;

    /**
     * Passed to requestPermissions, so the answer reaches the activity's
     * onRequestPermissionsResult with request code 1.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    public static String[] location_permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Used on API 33 and above, where posting notifications became a runtime permission; it is
     * location_permissions with POST_NOTIFICATIONS added first.
     */
    public static String[] location_permissions_33 = {
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * HasPermission and checkRequestPermissionRationale list these same permissions by hand, so a
     * change to either array must also be made there.
     */
    public static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return location_permissions_33;
        } else {
            return location_permissions;
        }
    }


    public PermissionClass(Activity activity) {
        mActivity = activity;
    }


    /**
     * The request returns at once and the user's answer arrives asynchronously; any exception is
     * printed and swallowed, so the caller gets no sign of failure.
     */
    public static void RequestPermissions() {

        try {
            ActivityCompat.requestPermissions(mActivity, permissions(), REQUEST_CODE_LOCATION_PERMISSION);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * True only when every permission for this SDK level is granted; for example, on API 33 with
     * both location permissions granted but notifications denied, it returns false.
     */
    public static boolean HasPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * True if the system advises a rationale for any one permission; all false happens both before
     * the first request and after a permanent denial.
     */
    public static boolean checkRequestPermissionRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.POST_NOTIFICATIONS)
                    || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }


    /**
     * Builds the dialog from dialog_permissions each time it is called: yes opens this app's
     * details page in system settings and no only closes it. mActivity must be a live activity.
     */
    public static void openSettingDialog() {
        final Dialog conform_dialog = new Dialog(mActivity, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_permissions);

        Button dialog_conform_yes_button, dialog_conform_no_button;

        dialog_conform_yes_button = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        dialog_conform_no_button = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        // Opens this app's system settings page so denied permissions can be granted manually
        dialog_conform_yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The "package" URI with this app's package name picks which app's details
                    // page opens.
                    myAppSettings.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                    mActivity.startActivity(myAppSettings);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Reached whether or not the settings screen could be started, so the dialog
                // always closes on yes.
                conform_dialog.dismiss();
            }
        });
        dialog_conform_no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }
}
