/*
 * Entry menu that opens HomeActivity only once PermissionClass reports permission. Otherwise it
 * asks for permission and continues from the permission result. The other buttons open settings
 * and the privacy policy, or pass rating and sharing to EUGeneralClass.
 */
package com.talverel.gps.data.info.dp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main menu opened by the splash: start (once location permission is granted), settings, privacy
 * policy, rate and share. Back asks before leaving the app.
 */
public class StartActivity extends AppCompatActivity {
    /**
     * Results under any other request code only reach super.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // PermissionClass's static methods act on the activity given here.
        new PermissionClass(this);

        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With permission already held, home opens at once. Otherwise the answer arrives
                // in onRequestPermissionsResult, which opens home itself.
                if (PermissionClass.HasPermission()) {
                    HomeScreen();
                } else {
                    PermissionClass.RequestPermissions();
                }
            }
        });
        findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, PrivacyPolicyActivity.class));
            }
        });
        findViewById(R.id.rate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EUGeneralClass.RateApp(StartActivity.this);
            }
        });
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EUGeneralClass.ShareApp(StartActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // The permission is checked again here instead of reading grantResults. A denial while
            // the system would still show a rationale does nothing, and the user can press start
            // again.
            if (PermissionClass.HasPermission()) {
                HomeScreen();
            } else if (!PermissionClass.checkRequestPermissionRationale()) {
                // The system no longer asks, so only the app's settings page can grant it.
                PermissionClass.openSettingDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the menu by itself; leaving is left to the
        // exit dialog.
        EUGeneralClass.ExitDialog(this, this);
    }

    private void HomeScreen() {
        // StartActivity is not finished, so it stays beneath the home screen.
        startActivity(new Intent(this, HomeActivity.class));
    }
}
