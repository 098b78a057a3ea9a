/*
 * An Android screen that shows live latitude, longitude, altitude, accuracy, speed, satellite
 * counts, compass bearing and rotation speed. onCreate builds the same-package sensor manager,
 * reads the views, migrates old unit preferences and asks for location permission. onResume
 * registers sensors and connects a Play services client once, and location then comes from one of
 * two paths: fused updates when the client connects, or the platform GPS and network providers
 * when it fails or before it connects. Both paths end in processLocation, which formats each fix
 * into the views, while a satellite status listener fills the used/all count and
 * SensorValuesListener callbacks drive bearing, rotation and the movement state used for speed
 * correction. onPause removes listeners and sets locationStopped so the next onResume knows what
 * to restart, and back presses go through an interstitial ad before finish.
 */
package com.talverel.gps.data.info.dp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.talverel.gps.data.info.dp.appads.AdNetworkClass;
import com.talverel.gps.data.info.dp.appads.MyInterstitialAdsManager;

import java.util.Iterator;

/**
 * The Gps info activity which displays gps and sensor information to the user.
 * Values are received by location and sensor listeners and formatted for the views.
 */
public class MyGpsInfoActivity extends AppCompatActivity implements GpsStatus.Listener, SensorEventListener, SensorValuesListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built once in initLocation on the first resume and stays null until then; onDestroy
     * disconnects it and stopLocationUpdates checks it before removing fused updates.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Filled by createLocationRequest before the client connects, then passed to every fused
     * requestLocationUpdates call.
     */
    private LocationRequest locationRequest ;

    /**
     * Set true only in onConnected and never reset here; onResume and the permission result use it
     * to choose the fused path over the platform providers.
     */
    boolean googleConnected = false;

    //widgets
    private TextView latitudeTv;
    private TextView longitudeTv;
    private TextView altitudeTv;
    private TextView fixedAllTv;
    private TextView accuracyTv;
    private TextView speedTv;
    private TextView bearingTv;
    private TextView rotationTv;
    private ImageView compassImg;

    /**
     * Looked up lazily in startLocationUpdates or the settings callback, so it is null until one
     * of them runs; stopLocation relies on that null check.
     */
    public LocationManager locationManager;
    /**
     * Must match the case in onRequestPermissionsResult, which ignores any other request code.
     */
    private static final int LOCATION_PERMISSION_CODE = 9999;

    //last know location on position change.
    Location lastLocation;
    float temperature ;

    /**
     * Written only by the pre-API-24 GpsStatus listener; on a satellite event it is true when the
     * last fix is under 3000 ms old.
     */
    boolean isGpsFix;

    /**
     * Wall-clock milliseconds from locationStartUpdateTime to the first processed fix, taken once
     * per activity instance.
     */
    long firstFixTime;//time between location start updates and first fix.
    private long locationStartUpdateTime;

    /**
     * Uses SystemClock.elapsedRealtime, which keeps counting through wall-clock changes, so the
     * 3000 ms freshness check is not thrown off by the user changing the time.
     */
    private long lastLocationMillis; //time of the last location update

    /**
     * Guards firstFixTime so only the first fix of this activity instance sets it.
     */
    boolean wasFirstFix;

    /**
     * Set when the settings resolution dialog is launched, so the onResume that follows the dialog
     * skips initLocation once and clears the flag.
     */
    boolean lookingForGpsResolution;

    private GnssStatus.Callback gnssStatusCallback;
    // Set once onPause has removed the platform listeners, which onResume then registers again.
    private boolean locationStopped;

    /**
     * Written by onDeviceMovingChanged; processLocation reads both fields to decide whether to
     * show the reported speed or zero.
     */
    boolean deviceMoving;
    /**
     * Compared against System.currentTimeMillis in processLocation, so it is read there as
     * wall-clock milliseconds.
     */
    long lastDeviceMovementTime;

    //sensor manager
    private SensorManager appSensorManager;

    RelativeLayout loader;

    /**
     * Loaded once in onCreate and replayed on the back button each time it is tapped.
     */
    Animation objAnimation;

    /**
     * Created anew on every resume by LoadInterstitialAd; when set, onBackPressed hands closing
     * the screen to its callbacks.
     */
    MyInterstitialAdsManager interstitialAdManager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gps_info);

        EUGeneralHelper.is_show_open_ad = true;

        objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        ImageView backBtn = findViewById(R.id.back_img);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(objAnimation);
                // Runs right after the animation starts, so back handling, including any
                // interstitial, begins without waiting for the animation to end.
                onBackPressed();
            }
        });

        // Must exist before initWidgets, which asks it which sensors the device has through
        // getAppSensorManager.
        appSensorManager = new SensorManager(this);

        initWidgets();
        // Runs before any view formats values, so Formatter can find the string unit preferences
        // on an upgraded install.
        initNewPrefs();
        // Only asks when neither permission is held; if one is already granted, location starts
        // later from onConnected or onConnectionFailed after onResume connects the client.
        requestPermission();

        temperature = -9999;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared before unregistering so no late sensor value reaches the views
        // while paused; onResume sets it again.
        appSensorManager.setSensorValuesListener(null);
        stopSensors();
        // Through stopLocation this sets locationStopped, which lets onResume restart the platform
        // providers when the fused client never connected.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the activity is destroyed before any onResume reached initLocation.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed to startResolutionForResult in createLocationRequest;
        // RESULT_OK means the user accepted the settings change, so fused updates are requested
        // again.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            startLocationUpdates(true);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Fused updates start as soon as the client connects; the flag set next makes every later
        // onResume request them again after onPause removed them.
        startLocationUpdates(true);
        googleConnected = true;
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection falls back to the GPS and network providers; googleConnected stays
        // false, so later resumes restart the platform path instead.
        startLocationUpdates(false);
    }



    @Override
    public void onRotationSpeedChanged(float rotationSpeed) {
        updateRotationalSpeed(rotationSpeed);
    }

    @Override
    public void onDeviceMovingChanged(boolean deviceMoving, long lastDevMove) {
        // Kept for processLocation, which keeps the reported speed while moving or within 5 s of
        // the last movement.
        this.deviceMoving = deviceMoving;
        this.lastDeviceMovementTime = lastDevMove;
    }

    @Override
    public void onCompassRotationChanged(float rotation) {
        onUpdateCompass(-rotation);
        // updateBearing rotates compassImg by this unnegated angle and writes it to bearingTv.
        updateBearing(rotation);
    }

    @Override
    public void onPitchRollChanged(int pitch, int roll) {
        updatePitchRoll(pitch, roll);
    }


    public void hideLoader() {
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Lets initWidgets read sensor availability through the same instance that onResume registers.
     */
    public SensorManager getAppSensorManager() {
        return appSensorManager;
    }

    /**
     * Shown 500 ms after a denied permission request; it cannot be dismissed by tapping outside,
     * "No" cancels it, and any exception from building or showing it is printed and swallowed.
     */
    public void showInfoDialogWithPermission(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("InfoDialog");
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One-time migration of unit settings from int preferences to string preferences; the
     * was_new_prefs_set marker stops it running on later starts.
     */
    private void initNewPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        boolean isSet = prefs.getBoolean("was_new_prefs_set", false);
        if (!isSet) {
            //set this pref to true, so that we don't do this while next start.
            editor.putBoolean("was_new_prefs_set", true);
            // The marker is committed first on its own, before the old unit values are read and
            // rewritten.
            editor.commit();

            //get former speed units
            int speedUnit = prefs.getInt("speed_units", 0);
            //set new
            editor.putString("speed_units_prefs", speedUnit == 0 ? "0" : "1");
            //get old distance unit
            int distanceUnit = prefs.getInt("distance_units", 0);//meter or miles
            editor.putString("distance_units_prefs", distanceUnit == 0 ? "0" : "1");//meter or miles
            // Second commit stores both converted unit strings.
            editor.commit();
        }
    }

    /**
     * Shown from the platform path when the GPS provider is off and from the settings check when
     * no resolution is possible; "No" cancels it, and exceptions are printed rather than thrown.
     */
    public void showNoGPSDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage("GPS is off, do you want to turn it on?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {
        // Location permission not grant allowed.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // Request location updates permission.
            String[] perms = {android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION};
            // Asynchronous; the answer arrives in onRequestPermissionsResult with
            // LOCATION_PERMISSION_CODE.
            ActivityCompat.requestPermissions(this, perms, LOCATION_PERMISSION_CODE);
        }
    }

    private void initSensors() {
        appSensorManager.registerListeners();
    }

    private void stopSensors() {
        appSensorManager.unregisterListeners();
    }


    /**
     * With true, fused updates are requested only if the client exists and is connected, and the
     * platform providers are not used; with false, the GPS and network providers feed
     * locationListener directly. Both paths register a satellite status listener, the old
     * GpsStatus one below API 24. Without fine or coarse permission nothing is started.
     */
    public void startLocationUpdates(boolean googleConnected) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (googleConnected) {
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            }
            // Fetched on the fused path too, because the satellite status listener below is
            // registered on the platform LocationManager.
            locationManager = (LocationManager) this.getSystemService(MyGpsInfoActivity.LOCATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerGnssStatusCallback(new GnssStatus.Callback() {
                    @Override
                    public void onStarted() {
                        super.onStarted();
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                    }

                    @Override
                    public void onFirstFix(int ttffMillis) {
                        super.onFirstFix(ttffMillis);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        super.onSatelliteStatusChanged(status);
                        updateSatellites(status);
                    }
                });
            } else {
                // Below API 24 the activity itself receives events in onGpsStatusChanged, which
                // also counts satellites.
                locationManager.addGpsStatusListener(this);
            }
            // Returning here keeps the GPS and network providers off while fused updates are used,
            // so fixes do not arrive twice.
            return;
        }


        locationManager = (LocationManager) this.getSystemService(MyGpsInfoActivity.LOCATION_SERVICE);

        //for GPS updates
        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            try {
                // Zero minimum time and distance ask for every fix the provider produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } catch (SecurityException ignored) {
                // Approximate location alone may not use GPS; the network provider below still can.
            }
        } else {
            Toast.makeText(this, getString(R.string.gps_init_error), Toast.LENGTH_LONG).show();
        }
        //also listen to network updates when the provider exists
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            // Same listener as GPS, so fixes from both providers reach processLocation and the
            // views show whichever arrived last.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerGnssStatusCallback(new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    updateSatellites(status);
                }
            });
        } else {
            locationManager.addGpsStatusListener(this);
        }

        // Taken after the listeners are registered; processLocation subtracts it from the first
        // fix time to get firstFixTime.
        locationStartUpdateTime = System.currentTimeMillis();
        //now ask the user to enable GPS if it's not enabled
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                showNoGPSDialog();
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // At first grant the client has usually not connected yet, so this normally
                    // takes the platform path.
                    startLocationUpdates(googleConnected);
                } else {
                    // The dialog is delayed 500 ms on a background thread, then shown on the UI
                    // thread because dialogs must be built there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception ignored) {
                            }

                            MyGpsInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showInfoDialogWithPermission(getString(R.string.app_requires_gps));
                                }
                            });
                        }
                    }).start();
                    return;

                }
                return;
            }
        }
    }

    /**
     * A connected client means fused updates were used, so those are removed too; the platform
     * listener, which may have started before the client connected, is removed in either case.
     */
    private void stopLocationUpdates() {
        // Fused updates can only be removed through a connected client; without one, only platform
        // listeners exist.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            if (locationManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    locationManager.removeGpsStatusListener(this);
                }
            }
        }
        // Runs in both cases, because platform providers may have started from the permission
        // result or a failed connection.
        stopLocation();
    }

    private void initLocation() {
        // The client is built and connected once per activity instance; later resumes reuse it.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            // Placed after build because the settings check below is sent through this client.
            createLocationRequest();

            googleApiClient.connect();
        }
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Both the interval and the fastest interval are 1000 ms, so fused fixes arrive about once
        // a second with high-accuracy priority.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // Settings are satisfied; startLocationUpdates(true) only requests if the
                    // client is already connected, otherwise onConnected does it.
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        startLocationUpdates(true);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().

                            status.startResolutionForResult(MyGpsInfoActivity.this, 101);
                            // Set after launching the dialog, so the onResume that follows it
                            // skips initLocation once.
                            lookingForGpsResolution = true;
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied and can not be fixed by a dialog,
                        // so ask the user to enable GPS if it's off.
                        locationManager = (LocationManager) getSystemService(MyGpsInfoActivity.LOCATION_SERVICE);
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showNoGPSDialog();
                        }
                        break;
                }
            }
        });
    }

    private void stopLocation() {
        // Nothing was registered if no start has fetched a LocationManager yet.
        if (locationManager == null) {
            return;
        }
        if (locationListener == null) {
            return;
        }
        // Removes both GPS and network updates, since both providers share this listener.
        locationManager.removeUpdates(locationListener);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locationManager.removeGpsStatusListener(this);
        }
        unregisterGnssStatusCallback();
        // Tells onResume that platform updates were removed and must be requested again.
        locationStopped = true;
    }

    /**
     * Registers a satellite status callback in place of the one before, so repeated starts do not
     * pile callbacks up; stopLocation unregisters it.
     */
    private void registerGnssStatusCallback(GnssStatus.Callback callback) {
        // Any earlier callback is dropped first, so only one is registered at a time.
        unregisterGnssStatusCallback();
        gnssStatusCallback = callback;
        locationManager.registerGnssStatusCallback(callback);
    }

    private void unregisterGnssStatusCallback() {
        // The null check makes repeated calls do nothing, and nulling the field keeps the next
        // stopLocation from unregistering twice.
        if (gnssStatusCallback != null) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            gnssStatusCallback = null;
        }
    }



    @Override
    public void onSensorChanged(final SensorEvent event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Called only on the pre-API-24 path, where the activity is registered as a GpsStatus
        // listener.
        if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
            isGpsFix = true;
        } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
            isGpsFix = false;
            try {
                updateWithGpsFixed(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (lastLocation != null) {
                // Example: a last fix at elapsedRealtime 10000 and a status event at 12500 give
                // 2500 < 3000, so fixed; at 13500 the gap is 3500, so not fixed. With no location
                // yet the previous value is kept.
                isGpsFix = (SystemClock.elapsedRealtime() - lastLocationMillis) < 3000;
            }
            try {
                updateWithGpsFixed(isGpsFix);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                updateWithGpsFixed(isGpsFix);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        int satellitesAll = 0;
        int satellitesUsed = 0;

        // Each event rebuilds the count from a fresh GpsStatus, so totals replace rather than add
        // to earlier counts.
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        Iterable<GpsSatellite> sats = gpsStatus.getSatellites();
        Iterator<GpsSatellite> satI = sats.iterator();
        while (satI.hasNext()) {
            // Every listed satellite adds to the total and only those used in the fix add to the
            // used count; 9 listed with 5 used show as "5/9".
            satellitesAll++;
            GpsSatellite gpsSatellite = satI.next();
            if (gpsSatellite.usedInFix())
                satellitesUsed++;
        }
        try {
            updateSatellites(satellitesAll, satellitesUsed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shared end point of the fused and platform listeners; it records timing and the last fix,
     * then writes each value to its view.
     */
    public void processLocation(Location location) {
        //now set first fix if it's the first one
        if (!wasFirstFix) {
            wasFirstFix = true;
            // Example: updates started at 1000000 ms and the first fix came at 1012000 ms, so
            // firstFixTime is 12000 ms.
            firstFixTime = System.currentTimeMillis() - locationStartUpdateTime;
        }
        lastLocationMillis = SystemClock.elapsedRealtime();
        lastLocation = location;

        //update activity views
        updateCoordinates(location.getLatitude(), location.getLongitude());

        updateAltitude(location.getAltitude());
        updateAccuracy(location.getAccuracy());
        // Read on every fix, so changing the speed correction preference takes effect at the next
        // fix.
        boolean isCorrected = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("speed_correction", false);
        if (!isCorrected) {
            updateSpeed(location.getSpeed());
        } else {
            if (deviceMoving) {
                updateSpeed(location.getSpeed());
            } else {
                // 1000 * 5 is 5000 ms; a still device last moving 3 s ago keeps the reported
                // speed, while 7 s ago shows 0.
                if (System.currentTimeMillis() - lastDeviceMovementTime < 1000 * 5)//if device was moving in the last 5 seconds.
                {
                    updateSpeed(location.getSpeed());
                } else {
                    updateSpeed(0);
                }
            }
        }

    }

    /**
     * Platform provider listener; it only forwards fixes, and provider enable, disable and status
     * events are ignored.
     */
    private android.location.LocationListener locationListener = new android.location.LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            processLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    @Override
    public void onLocationChanged(Location location) {
        // Fused location callback, registered with this activity as the listener.
        processLocation(location);
    }

    /**
     * Recolours the six location and satellite views; called from the pre-API-24 status listener
     * when a fix starts or stops.
     */
    public void updateWithGpsFixed(boolean gpsFixed) {
        if (gpsFixed) {
            latitudeTv.setTextColor(getResources().getColor(R.color.colorAccent));
            longitudeTv.setTextColor(getResources().getColor(R.color.colorAccent));
            altitudeTv.setTextColor(getResources().getColor(R.color.colorAccent));
            fixedAllTv.setTextColor(getResources().getColor(R.color.colorAccent));
            accuracyTv.setTextColor(getResources().getColor(R.color.colorAccent));
            speedTv.setTextColor(getResources().getColor(R.color.colorAccent));

        } else {
            latitudeTv.setTextColor(getResources().getColor(R.color.colorAccent));
            longitudeTv.setTextColor(getResources().getColor(R.color.colorAccent));
            altitudeTv.setTextColor(getResources().getColor(R.color.colorAccent));
            fixedAllTv.setTextColor(getResources().getColor(R.color.colorAccent));
            accuracyTv.setTextColor(getResources().getColor(R.color.colorAccent));
            speedTv.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    //updates on UI
    public void updateCoordinates(double latitude, double longitude) {
        // Formatter returns two strings, index 0 for latitude and index 1 for longitude.
        String[] coordinates = Formatter.getInstance(this).getFormattedLocationInDegree(latitude, longitude);
        latitudeTv.setText(coordinates[0]);
        longitudeTv.setText(coordinates[1]);
    }

    public void updateAltitude(double altitude) {
        altitudeTv.setText(Formatter.getInstance(this).formatAltitude(altitude));
    }



    /**
     * Counts the satellites of a GNSS status as the pre-24 listener counts those of a GpsStatus.
     */
    public void updateSatellites(GnssStatus status) {
        int satellitesUsed = 0;
        // Example: 12 satellites with indices 0 to 11, 7 of which report usedInFix, give
        // updateSatellites(12, 7).
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.usedInFix(i))
                satellitesUsed++;
        }
        updateSatellites(status.getSatelliteCount(), satellitesUsed);
    }

    public void updateSatellites(int all, int fixed) {
        // Written as used before total, so 7 used of 12 shows "7/12".
        fixedAllTv.setText(fixed + "/" + all);
    }

    public void updateAccuracy(float accuracy) {
        accuracyTv.setText(Formatter.getInstance(this).formatAccuracy(accuracy));
    }

    public void updateSpeed(float speed) {
        speedTv.setText(Formatter.getInstance(this).formatSpeed(speed));
    }

    public void updateBearing(float bearing) {
        // View.setRotation takes degrees, so the rotation value is applied to the image as
        // degrees.
        compassImg.setRotation(bearing);
        bearingTv.setText(Formatter.getInstance(this).formatBearing(bearing));
    }

    private void onUpdateCompass(float angle) {
    }

    public void updatePitchRoll(int pitch, int roll) {

    }

    public void updateRotationalSpeed(float rotational_speed) {
        rotationTv.setText(Formatter.getInstance(this).formatRotationalSpeed(rotational_speed));
    }


    /**
     * Must run after setContentView, for findViewById, and after appSensorManager is built, since
     * it asks that manager which sensors exist.
     */
    private void initWidgets() {

        //widget init
        latitudeTv = findViewById(R.id.latitude_value_tv);
        longitudeTv = findViewById(R.id.longitude_value_tv);
        altitudeTv = findViewById(R.id.altitude_value_tv);
        fixedAllTv = findViewById(R.id.satellites_value_tv);
        accuracyTv = findViewById(R.id.accuracy_value_tv);
        speedTv = findViewById(R.id.speed_value_tv);
        bearingTv = findViewById(R.id.bearing_value_tv);
        rotationTv = findViewById(R.id.rotation_value_tv);

        //direction compass
        compassImg = findViewById(R.id.compass_img);

        final SensorManager sensor = getAppSensorManager();

        if (sensor.hasSensorAmbientTemperature() || sensor.hasSensorPressure()) {
            if (sensor.hasSensorPressure()) {
            }
            if (sensor.hasSensorAmbientTemperature()) {
            }
            if (sensor.hasSensorRelativeHumidity()) {
                if (sensor.hasSensorAmbientTemperature()) {
                }
            }
        }

        if (!sensor.hasSensorRelativeHumidity() || !sensor.hasSensorAmbientTemperature()
                || !sensor.hasSensorGyroscope()) {
            if (!sensor.hasSensorRelativeHumidity() || !sensor.hasSensorAmbientTemperature()) {
            }
            // Without a gyroscope, no rotation speed can be shown, so the view is greyed out with
            // a fixed "No sensor" text.
            if (!sensor.hasSensorGyroscope()) {
                rotationTv.setTextColor(getResources().getColor(R.color.colorNotActive));
                rotationTv.setText("No sensor");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads load on every resume, which also replaces interstitialAdManager with a new one.
        AdMobConsent();

        // Any exception in these steps skips the remaining steps of this resume without a message.
        try {
            hideLoader();


            // Sensors register before the listener is attached below, and onPause detaches the
            // listener before unregistering.
            initSensors();

            if(lookingForGpsResolution)// skip re-initialising while the settings resolution dialog is pending
            {
                lookingForGpsResolution=false;
            }else {
                initLocation();
            }

            appSensorManager.setSensorValuesListener(this);

            // Fused updates are removed in onPause, so they are requested again on every resume
            // once the client has connected; without it, the platform ones are.
            if(googleConnected){
                // googleConnected is true only after a connection, so this re-requests fused
                // updates removed in onPause.
                startLocationUpdates(true);
            } else if (locationStopped) {
                // locationStopped is true only after onPause, so the first resume does not
                // register platform updates a second time.
                startLocationUpdates(false);
            }


        } catch (Exception ignored) {
        }
    }

    /**
     * Loads both the banner and the interstitial for this screen.
     */
    private void AdMobConsent() {
        LoadBannerAd();
        LoadInterstitialAd();
    }

    private void LoadBannerAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        // The banner is placed inside the ad_layout container of this screen's layout.
        AdNetworkClass.ShowBannerAd(this, adLayout);
    }

    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                // Either outcome closes the screen; the flag records whether the ad was shown,
                // false after success and true after failure.
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = false;
            }

            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = true;
            }
        };
    }

    /**
     * With an interstitial manager the ad is shown first and its callbacks close the screen;
     * without one the screen closes at once with the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
            return;
        } else {
            BackScreen();
            EUGeneralHelper.is_show_interstitial_ad = true;
        }
        // Reached only when no interstitial manager exists, after BackScreen has already called
        // finish.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets is_show_open_ad, finishes the activity and turns off the exit transition.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

}
