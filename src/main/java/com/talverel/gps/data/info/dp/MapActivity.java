/*
 * Shows the device's position as two formatted text lines and hands it to a map app. Permission is
 * asked for in onCreate only when neither location permission is held. Updates start from
 * onResume, or from the permission result when the user grants it, and stop in onPause. Both
 * providers feed one listener, and every fix goes through updateLocation, which keeps it in
 * lastLocation for the map button.
 */
package com.talverel.gps.data.info.dp;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.talverel.gps.data.info.dp.appads.AdNetworkClass;

/**
 * The "My Location" screen: the current position from the GPS and network providers, and a button
 * that opens it in the device's map app.
 */
public class MapActivity extends AppCompatActivity {
    private static final int LOCATION_PERMISSION_CODE = 9999;
    Animation objAnimation;
    TextView location_txt;
    LocationManager locationManager;
    /**
     * Newest fix from either provider. It stays null until the first one arrives, and while it is
     * null the map button does nothing.
     */
    Location lastLocation;

    /**
     * Only position changes are used. The listener is registered from onResume on the main thread
     * without a looper, so its callbacks run on the main thread and may update the view.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        EUGeneralHelper.is_show_open_ad = true;

        objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        ImageView back_img = findViewById(R.id.back_img);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(objAnimation);
                onBackPressed();
            }
        });
        location_txt = findViewById(R.id.location_txt);
        findViewById(R.id.show_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowOnMap();
            }
        });

        // This only asks for permission. onResume, which follows onCreate, starts the updates when
        // permission is already held.
        requestPermission();
    }

    private void requestPermission() {
        // The dialog appears only when both permissions are missing, and holding either one is
        // enough for startLocationUpdates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // grantResults[0] answers ACCESS_FINE_LOCATION, the first permission requested, so a
            // grant of coarse location alone shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                Toast.makeText(this, getString(R.string.app_requires_gps), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the last known position at once, the GPS one before the network one, then follows both
     * providers.
     */
    private void startLocationUpdates() {
        // Without this check, getLastKnownLocation and requestLocationUpdates would throw a
        // SecurityException.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS comes first. When both providers have a stored fix, the GPS one is shown, and the
        // check below then skips the network one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location last_known = locationManager.getLastKnownLocation(provider);
                // A stored fix only fills an empty screen. Once lastLocation is set, whether
                // earlier in this loop or on an earlier resume, stored fixes are not shown again.
                if (lastLocation == null && last_known != null) {
                    updateLocation(last_known);
                }
                // With zero minimum time and distance, every fix a provider reports is delivered.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        }
    }

    private void updateLocation(Location location) {
        lastLocation = location;
        String[] coordinates = Formatter.getInstance(this).getFormattedLocationInDegree(location.getLatitude(), location.getLongitude());
        location_txt.setText(coordinates[0] + "\n" + coordinates[1]);
    }

    private void ShowOnMap() {
        if (lastLocation == null) {
            return;
        }
        // For example, latitude 48.8584 and longitude 2.2945 give geo:48.8584,2.2945.
        Uri uri = Uri.parse("geo:" + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();
        LoadBannerAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationManager stays null until startLocationUpdates passes its permission check, so
        // without permission there is nothing to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    @Override
    public void onBackPressed() {
        // By default, super finishes the activity; BackScreen then drops the exit animation and
        // sets the open-ad flag.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
