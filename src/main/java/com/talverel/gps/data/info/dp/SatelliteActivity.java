/*
 * Draws the satellites seen by the receiver as round buttons on a sky map that turns with the
 * compass readings of the app's own sensor manager. Locations come from the Play Services fused
 * provider through a GoogleApiClient, or straight from LocationManager's GPS and network providers
 * when that client is not in use. Each location only records the time and value used for a 3000 ms
 * fix test. Satellite reports come through a GnssStatus.Callback on API 24 and up, or the legacy
 * GpsStatus.Listener below that, and are handed to onGnssStatusChanged or onGpsStatusChanged.
 * Those methods add, recolor or remove the buttons held in both satellitesImgs and
 * skyMapContainer. onResume connects the client and restarts updates, onPause stops them, and back
 * navigation goes through an interstitial ad manager once one exists.
 */
package com.talverel.gps.data.info.dp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity registers itself as the listener for each interface it implements: legacy satellite
 * status, raw sensor events, the app's compass values, GoogleApiClient connection events and fused
 * location updates.
 */
public class SatelliteActivity extends AppCompatActivity implements GpsStatus.Listener, SensorEventListener, SensorValuesListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    // member
    Animation objAnimation;

    ImageView graph_btn;

    /**
     * Read in initWidgets from onCreate; dpToPx needs it, so no satellite can be drawn before
     * onCreate has run.
     */
    private DisplayMetrics displayMetrics;

    /**
     * rotateCompass rotates this container as a whole, and each satellite button is a child placed
     * inside it through margins from calculatePosition.
     */
    private FrameLayout skyMapContainer; //the whole view excepted the compass

    /**
     * One button per satellite currently drawn, in the same order they were added to
     * skyMapContainer. The GNSS path matches buttons by their tag "constellation:svid"; the legacy
     * path matches them by their label text, the PRN.
     */
    private ArrayList<Button> satellitesImgs;


    /**
     * Assigned by startLocationUpdates and by the SETTINGS_CHANGE_UNAVAILABLE branch of the
     * settings check. It stays null until one of them runs, which is why stopLocation tests it
     * first.
     */
    public LocationManager locationManager;

    long locationStartUpdateTime;

    /**
     * Set in onConnected. Once true, onResume and a granted permission start the fused path
     * instead of the LocationManager providers.
     */
    private boolean googleConnected = false;


    // a reference to the sensors manager
    private SensorManager appSensorManager;


    /**
     * Builds the screen and the app sensor manager, then asks for location permission. Updates are
     * not started here: onResume, onConnected and the permission result start them. Only a missing
     * resource is caught, and it is printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satellite);

        // The same shared flag is set again by BackScreen when the screen closes.
        EUGeneralHelper.is_show_open_ad = true;

        try {
            objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
            ImageView back_img = findViewById(R.id.back_img);
            back_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The push animation starts on the tapped view, but back handling runs at once
                    // without waiting for the animation to finish.
                    v.startAnimation(objAnimation);
                    onBackPressed();
                }
            });
            // init the sensors manager
            appSensorManager = new SensorManager(this);

            graph_btn = findViewById(R.id.graph_btn);
            graph_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the satellite list screen with no extras, so that screen gets no data
                    // from this one.
                    Intent intent = new Intent(SatelliteActivity.this, SatelliteListActivity.class);
                    startActivity(intent);

                }
            });



            // Must come before any satellite drawing, because it creates satellitesImgs and reads
            // displayMetrics.
            initWidgets();

            // If a location permission is already held, nothing happens here and onResume starts
            // the updates instead.
            this.requestPermission();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in the reverse order of onResume. The compass listener is cleared before the
     * sensors are unregistered, and stopLocationUpdates sets locationStopped so the next onResume
     * can restart the LocationManager path.
     */
    @Override
    public void onPause() {
        super.onPause();
        appSensorManager.setSensorValuesListener(null);
        stopSensors();

        stopLocationUpdates();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Receives the answer to the settings resolution dialog started in createLocationRequest. Code
     * 101 must match the value passed to startResolutionForResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Check for the integer request code originally supplied to startResolutionForResult().
            case 101:
                // Only RESULT_OK restarts anything. startLocationUpdates(true) asks for fused
                // updates only while the client is connected, but it registers satellite status in
                // every case.
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        // All required changes were successfully made
                        startLocationUpdates(
                                true
                        );
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        break;
                    default:
                        break;
                }
                break;
        }

    }


    /**
     * The client is ready, so fused updates and satellite status start now. The flag is set
     * afterwards, so later resumes and permission grants also choose the fused path.
     */
    @Override
    public void onConnected(Bundle arg0) {
        startLocationUpdates(
                true
        );
        googleConnected = true;
    }

    /**
     * Without Play Services the screen falls back to LocationManager's GPS and network providers.
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        startLocationUpdates(false);
    }


    /**
     * The angle is negated here and negated again in onUpdateCompass, so rotateCompass receives
     * the reported angle. For example, 30 becomes -30, then 30 again, and the container turns by
     * 30 degrees.
     */
    @Override
    public void onCompassRotationChanged(float angle) {
        onUpdateCompass(-angle);
    }

    /**
     * Shows a dialog that cannot be cancelled with the back key or an outside tap. An AlertDialog
     * closes after any of its buttons is clicked, so both Yes and No dismiss it. Any exception
     * from building or showing the dialog is printed.
     */
    public void showInfoDialogWithPermission(String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("InfoDialog");
            alertDialogBuilder.setMessage(
                    message)
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown by the LocationManager path and by the settings check whenever the GPS provider is
     * disabled. Like the permission dialog, it closes on either button and prints any error raised
     * while showing it.
     */
    public void showNoGPSDialog() {

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder.setMessage(
                    "GPS is off, do you want to turn it on?")
                    .setCancelable(
                            false
                    )
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initWidgets() {
        skyMapContainer = findViewById(R.id.sky_map_container);

        satellitesImgs = new ArrayList<Button>();
        displayMetrics = getResources().getDisplayMetrics();

        // While this screen is in front, the hardware volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Asks for both permissions only when neither fine nor coarse is held. The answer arrives in
     * onRequestPermissionsResult under LOCATION_PERMISSION_CODE.
     */
    private void requestPermission() {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_CODE);
        }

    }

    private void initSensors() {
        appSensorManager.registerListeners();
    }

    private void stopSensors() {
        appSensorManager.unregisterListeners();
    }


    /**
     * Used only by the LocationManager path. Locations from the GPS and network providers both go
     * to processLocation, and the other callbacks ignore provider changes.
     */
    private android.location.LocationListener locationListener = new android.location.LocationListener() {
        public void onLocationChanged(android.location.Location location) {
            processLocation(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Starts either the fused path (true) or the LocationManager path (false), and each path also
     * registers for satellite status. It returns early, doing nothing, when neither location
     * permission is held. Because onResume, onConnected, the settings check and the permission
     * result can each call it, every registration here replaces the one before it or is removed by
     * stopLocation.
     */
    public void startLocationUpdates(final boolean withFusedLocation) {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED

                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) {
            return;
        }

        if (withFusedLocation) {
            // request fine location for LocationRequest
            if (this.googleApiClient != null
                    && this.googleApiClient.isConnected()) {
                // Uses the 1000 ms high-accuracy request built by createLocationRequest. Results
                // arrive in this activity's onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                        locationRequest, this);
            }

            // Fetched on each call because satellite status registration below needs it even when
            // fused updates were skipped.
            this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // GnssStatus.Callback exists from API 24 (N) up; older devices get the
            // GpsStatus.Listener instead.
            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                @SuppressWarnings("MissingPermission")
                GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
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
                    public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
                        super.onSatelliteStatusChanged(status);

                        // Stored in g_status because updateGnssSatellites reads the field rather
                        // than its parameter.
                        int sat_count = status.getSatelliteCount();
                        g_status = status;
                        // The legacy SATELLITE_STATUS constant is passed so both status sources go
                        // through the same event branch in onGnssStatusChanged.
                        onGnssStatusChanged(
                                GpsStatus.GPS_EVENT_SATELLITE_STATUS,
                                g_status,
                                sat_count
                        );

                    }
                };
                // onResume, onConnected and the settings result can each call this, so the new
                // callback takes the place of the one before.
                this.registerGnssStatusCallback(
                        gnssStatusCallback);
            } else {
                // Legacy satellite events reach onGpsStatusChanged on this activity.
                this.locationManager.addGpsStatusListener(this);
            }
        } else {
            this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            // GPS updates are requested only if the device lists a GPS provider. Otherwise the
            // gps_init_error message is shown and the network provider alone supplies locations.
            if (this.locationManager.getAllProviders().contains(
                    LocationManager.GPS_PROVIDER)) {
                try {
                    // A minimum time of 0 ms and a distance of 0 m ask for every update the
                    // provider produces.
                    this.locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                } catch (SecurityException e) {
                    // Approximate location alone may not use GPS; the network provider still can.
                }
            } else {

                Toast.makeText(this, this.getString(R.string.gps_init_error), Toast.LENGTH_LONG).show();
            }

            if (this.locationManager.getAllProviders().contains(
                    LocationManager.NETWORK_PROVIDER)) {
                // Both providers feed the same listener, so processLocation keeps whichever
                // location arrived most recently.
                this.locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

            }

            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                @SuppressWarnings("MissingPermission")
                GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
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
                    public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
                        super.onSatelliteStatusChanged(status);

                        g_status = status;
                        int sat_count = status.getSatelliteCount();
                        onGnssStatusChanged(
                                GpsStatus.GPS_EVENT_SATELLITE_STATUS,
                                g_status,
                                sat_count
                        );

                    }
                };
                this.registerGnssStatusCallback(
                        gnssStatusCallback);
            } else {
                this.locationManager.addGpsStatusListener(this);
            }

            // Wall-clock time at which the LocationManager updates began.
            locationStartUpdateTime = System.currentTimeMillis();

            // The no-GPS dialog is shown whenever the GPS provider is disabled, even though
            // network locations were requested above.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                try {
                    showNoGPSDialog();
                } catch (Exception e) {

                }

            }

        }

    }

    /**
     * Only grantResults[0] is checked, which is fine location because requestPermission lists it
     * first. A grant of coarse location alone therefore leads to the info dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case LOCATION_PERMISSION_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A client that has already connected gets fused updates; otherwise the
                    // LocationManager providers are used.
                    this.startLocationUpdates(googleConnected);

                } else {
                    // A background thread waits 500 ms, then posts the dialog to the UI thread,
                    // because dialogs must be shown there. An interrupted sleep is ignored and the
                    // dialog still appears.
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {

                            }

                            SatelliteActivity.this
                                    .runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            showInfoDialogWithPermission(SatelliteActivity.this.getString(R.string.app_requires_gps));

                                        }

                                    });

                        }

                    });

                    t.start();
                }

                return;
            }

        }
    }

    private void stopLocationUpdates() {
        // With the fused client connected, its updates are removed too. The LocationManager
        // listeners, which may have started before the client connected, are removed either way.
        if (this.googleApiClient != null && this.googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);

            if (this.locationManager != null && VERSION.SDK_INT < VERSION_CODES.N) {
                this.locationManager.removeGpsStatusListener(this);
            }

        }
        this.stopLocation();
    }

    /**
     * Created once by initLocation on the first onResume and disconnected in onDestroy. Until then
     * it is null, and every caller checks for that.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Built by createLocationRequest before the client connects, then reused for each fused
     * request.
     */
    private LocationRequest locationRequest;

    /**
     * The null check means a client is built and connected only once, however many times onResume
     * runs.
     */
    private void initLocation() {

        if (googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();

            createLocationRequest();

            googleApiClient.connect();
        }
    }

    /**
     * The latest status from either GNSS callback, read by updateGnssSatellites.
     */
    public GnssStatus g_status;

    /**
     * Set after the resolution dialog is launched. The next onResume clears it and skips
     * initLocation that one time.
     */
    public boolean lookingForGpsResolution;

    /**
     * The callback currently registered with locationManager, or null when none is.
     */
    private GnssStatus.Callback registeredGnssStatusCallback;

    // Set once onPause has removed the LocationManager listeners, which onResume then registers
    // again.
    private boolean locationStopped;

    /**
     * Asks for updates every 1000 ms at high accuracy, then checks whether the device settings
     * allow that. SUCCESS starts fused updates. RESOLUTION_REQUIRED opens the system dialog, whose
     * answer comes to onActivityResult with code 101. SETTINGS_CHANGE_UNAVAILABLE only checks the
     * GPS provider. Any other status code does nothing.
     */
    private void createLocationRequest() {
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(1000);
        this.locationRequest.setFastestInterval(1000);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(this.locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient,
                builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        startLocationUpdates(
                                true

                        );
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {

                            // The flag is set only after the launch succeeds. If launching throws,
                            // it stays false and the error is dropped.
                            status.startResolutionForResult(SatelliteActivity.this, 101);
                            lookingForGpsResolution = true;
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Fetched here because this callback can run before startLocationUpdates
                        // has ever set the field.
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showNoGPSDialog();
                        }

                        break;

                }
            }
        });
    }

    /**
     * Does nothing before any start has set locationManager, and then locationStopped stays false.
     * Otherwise it removes the provider listener, the legacy status listener below API 24 and the
     * GNSS callback, and marks the LocationManager path as stopped for onResume.
     */
    private void stopLocation() {

        if (this.locationManager != null && this.locationListener != null) {
            this.locationManager.removeUpdates(locationListener);

            if (VERSION.SDK_INT < VERSION_CODES.N) {
                this.locationManager.removeGpsStatusListener(this);

            }
            this.unregisterGnssStatusCallback();
            this.locationStopped = true;

        }

    }

    /**
     * Registers a satellite status callback in place of the one before, so repeated starts do not
     * pile callbacks up; stopLocation unregisters it.
     */
    private void registerGnssStatusCallback(GnssStatus.Callback callback) {
        this.unregisterGnssStatusCallback();
        this.registeredGnssStatusCallback = callback;
        // locationManager must already be set; both callers assign it just before this call.
        this.locationManager.registerGnssStatusCallback(callback);
    }

    /**
     * When no callback is held it does nothing, so stopLocation and registerGnssStatusCallback can
     * both call it in any order.
     */
    private void unregisterGnssStatusCallback() {
        if (this.registeredGnssStatusCallback != null) {
            this.locationManager.unregisterGnssStatusCallback(registeredGnssStatusCallback);
            this.registeredGnssStatusCallback = null;
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }
        );
        t.start();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Negates the angle a second time, which undoes the negation in onCompassRotationChanged. Any
     * exception from rotating the views is printed and the angle is dropped.
     */
    @SuppressLint("NewApi")
    private void onUpdateCompass(float angle) {
        float heading = -angle;
        try {

            this.rotateCompass(heading);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // a helper to know if the location is currently managed by the GPS
    private boolean isGpsFix;
    /**
     * elapsedRealtime of the latest location. A satellite report counts as a fix only if it comes
     * within 3000 ms of this time. For example, a location at 10000 ms and a report at 12500 ms
     * give 2500, which is a fix; a report at 13500 ms is not.
     */
    private long lastLocationMillis;
    /**
     * Only whether this is null is read here. While no location has arrived, the 3000 ms test is
     * skipped and isGpsFix keeps its last value.
     */
    private Location lastLocation;


    /**
     * Handles the legacy status listener. It updates isGpsFix from the event type, then, holding
     * fine location permission, redraws the map from GpsStatus on devices below API 24. With
     * coarse permission only, it returns before redrawing.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (lastLocation != null) isGpsFix = (SystemClock.elapsedRealtime() - lastLocationMillis) < 3000;

            if (!isGpsFix) {
                try {
                    this.clearSatellites();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
            isGpsFix = true;
        } else {
            if (event == GpsStatus.GPS_EVENT_STOPPED) {

                isGpsFix = false;

                try {
                    clearSatellites();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Only fine permission is accepted here; coarse alone stops before any redraw.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Below API 24 the satellites are read back from LocationManager. From API 24 on, they
        // arrive through onGnssStatusChanged instead.
        if (VERSION.SDK_INT < VERSION_CODES.N) {
            GpsStatus status = this.locationManager.getGpsStatus(null);


            for (GpsSatellite sat : status
                    .getSatellites()) {

                sat.usedInFix();
            }

            this.updateSatellites(locationManager.getGpsStatus(null).getSatellites());
        }
    }

    /**
     * Shared entry for both GNSS callbacks. It applies the same fix rules as onGpsStatusChanged,
     * then redraws for SATELLITE_STATUS events. Unlike the legacy listener, it redraws without
     * checking permission.
     */
    @SuppressLint("NewApi")
    public void onGnssStatusChanged(int event, GnssStatus status, int sat_count) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            // Same 3000 ms rule as the legacy listener. Both GNSS callbacks pass this event, so on
            // those paths this branch is the only one taken.
            if (lastLocation != null) isGpsFix = (SystemClock.elapsedRealtime() - lastLocationMillis) < 3000;

            if (!isGpsFix) {
                try {
                    this.clearSatellites();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
            isGpsFix = true;
        } else {
            if (event == GpsStatus.GPS_EVENT_STOPPED) {

                isGpsFix = false;

                try {
                    clearSatellites();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Only status events redraw; first-fix and stopped events change the fix flag alone.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                this.updateGnssSatellites(status, sat_count);
            } else {

                GpsStatus gpsStatus = locationManager.getGpsStatus(null);

                for (GpsSatellite sat : gpsStatus
                        .getSatellites()) {

                    sat.usedInFix();
                }

                this.updateSatellites(locationManager.getGpsStatus(null).getSatellites());
            }
        }
    }

    public void clearSatellites() {


    }

    /**
     * Called by both the fused and the LocationManager listener. The timestamp uses
     * elapsedRealtime, the same clock the fix tests read.
     */
    public void processLocation(Location location) {

        if (!wasFirstFix) {
            wasFirstFix = true;
        }

        lastLocationMillis = SystemClock.elapsedRealtime();
        lastLocation = location;

    }

    /**
     * Set by the first location and not cleared anywhere in this activity.
     */
    private boolean wasFirstFix;


    /**
     * Fused provider callback, registered in startLocationUpdates(true).
     */
    @Override
    public void onLocationChanged(Location location) {
        processLocation(location);
    }

    /**
     * Turns the map by the angle and each button by the opposite angle, so the labels keep a net
     * rotation of zero. For example, at 45 the container turns 45 and each button -45.
     */
    @SuppressLint("NewApi")
    public void rotateCompass(float angle) {

        skyMapContainer.setRotation(angle);


        for (Button img : satellitesImgs) {
            img.setRotation(-angle);
        }

    }

    /**
     * This is the legacy counterpart of updateGnssSatellites and follows the same add,
     * update and remove rules, keyed by PRN.
     */
    public void updateSatellites(Iterable<GpsSatellite> satellites) {
        // PRNs in this report, used by the removal pass below. listSatellite is filled but not
        // read again here.
        ArrayList<Integer> sattelitesPrnList = new ArrayList<Integer>();
        List<GpsSatellite> listSatellite = new ArrayList<GpsSatellite>();

        //iterate through satellites to update imgs on the scrren
        for (GpsSatellite satellite : satellites) {
            listSatellite.add(satellite);
            sattelitesPrnList.add(satellite.getPrn());
            boolean wasAdded = false;

            //iterate through ui image list
            for (Button img : satellitesImgs) {

                // update if the image exist in the view otherwise add
                if (img.getText().toString().equalsIgnoreCase(satellite.getPrn()
                        + "")) {

                    try {

                        // Every button whose label equals this PRN is recolored, so if two buttons
                        // share a PRN, both are updated.
                        this.updateSatellite(img, satellite.getSnr());
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    wasAdded = true;
                }
            }

            if (!wasAdded) {
                // A satellite with azimuth exactly 0 gets no button. It is considered again on
                // each later report.
                if (satellite.getAzimuth() != 0) {
                    try {

                        drawSatellite(satellite.getSnr(), satellite.getAzimuth(), satellite.getElevation(), satellite.getPrn());
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
        }

        // Removal pass: a button stays only if its label matches a PRN in this report. The
        // iterator's remove keeps the list and the container in step.
        Iterator<Button> it = satellitesImgs.iterator();
        while (it.hasNext()) {
            Button img = it.next();
            boolean wasNoRemoved = false;

            for (Integer satelliteNum : sattelitesPrnList) {

                // Buttons are compared by their label text, which drawSatellite set to the PRN.
                if (img.getText().toString().equalsIgnoreCase(satelliteNum
                        + "")) {
                    wasNoRemoved = true;
                }
            }

            if (!wasNoRemoved) {
                skyMapContainer.removeView(img);
                it.remove();

            }
        }

    }

    /**
     * Works from g_status rather than the status parameter; both callbacks set g_status to the
     * same object just before calling. Indices run from 0 up to sat_count - 1.
     */
    @SuppressLint("NewApi")
    public void updateGnssSatellites(GnssStatus status, int sat_count) {

        ArrayList<String> sattelitesList = new ArrayList<>();

        GnssStatus gnssStatus = g_status;

        for (int i = 0; i < sat_count; i++) {

            int prn = gnssStatus.getSvid(i);

            float azimuth = gnssStatus.getAzimuthDegrees(i);

            float elevation = gnssStatus.getElevationDegrees(i);

            int constellation = gnssStatus.getConstellationType(i);

            // Carrier-to-noise density in dB-Hz, used as the signal value for the color
            // thresholds.
            float snr = gnssStatus.getCn0DbHz(i);

            // Svids are numbered per constellation, so a satellite is known by both. The key is
            // kept in its button's tag, while the button's label shows the svid.
            String key = constellation + ":" + prn;
            sattelitesList.add(key);

            boolean wasAdded = false;

            //iterate through ui image list
            for (Button img : satellitesImgs) {

                // update if the image exist in the view otherwise add
                if (key.equals(img.getTag())) {

                    try {

                        this.updateSatellite(img, snr);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    wasAdded = true;
                }
            }

            if (!wasAdded) {
                // As in the legacy path, azimuth 0 means no button yet; the satellite is tried
                // again on the next report.
                if (azimuth != 0) {
                    try {

                        drawSatellite(snr, azimuth, elevation, prn);
                        // drawSatellite appends its button to the end of satellitesImgs, so the
                        // last element is the one just drawn, and it receives the key.
                        satellitesImgs.get(satellitesImgs.size() - 1).setTag(key);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
        }

        // Removes buttons whose satellite is missing from this status report, so the sky map always
        // shows only satellites in the latest callback. The iterator's remove keeps the list and
        // the container in step during the loop.
        Iterator<Button> it = satellitesImgs.iterator();
        while (it.hasNext()) {
            Button img = it.next();
            boolean wasNoRemoved = false;

            for (String satelliteNum : sattelitesList) {

                // Buttons without a tag, such as those drawn by the legacy path, never match and
                // are removed here.
                if (satelliteNum.equals(img.getTag())) {
                    wasNoRemoved = true;
                }
            }

            if (!wasNoRemoved) {
                skyMapContainer.removeView(img);
                it.remove();

            }
        }

    }

    /**
     * Maps signal strength to a background: below 10 weak, 10 to under 20 average, 20 to under 30
     * good, 30 and up the light drawable. For example, 25 gives sl_good. drawSatellite uses the
     * same bands, so both must change together.
     */
    @SuppressLint("NewApi")
    private void updateSatellite(Button img, float signal) {
        if (signal < 10) {
            img.setBackgroundResource(R.drawable.weak);

        } else if (signal < 20) {
            img.setBackgroundResource(R.drawable.sl_avg);

        } else if (signal < 30) {
            img.setBackgroundResource(R.drawable.sl_good);

        } else {
            img.setBackgroundResource(R.drawable.signal_light);

        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void drawSatellite(float signal, float azimuth, float elevation, int svPrn) {

        Button btn = new Button(this);

        // Uses the container's current size, so a satellite drawn before layout has width 0 is
        // placed at the container's top-left corner and never moved again, because later updates
        // only change its background.
        double[] point = this.calculatePosition(azimuth, elevation);

        // The button is 35 dp square, converted to pixels with the current screen density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.dpToPx(35), this.dpToPx(35));
        // Subtracting half the 35 dp button size centres the button on the computed point. For
        // example, at density 2 the point (300, 400) gives margins (265, 365).
        params.leftMargin = (int) point[0] - this.dpToPx(35) / 2;
        params.topMargin = (int) point[1] - this.dpToPx(35) / 2;
        btn.setLayoutParams(params);

        // Same bands as updateSatellite, so a new button and an updated one show the same color
        // for the same signal.
        if (signal < 10) {
            btn.setBackgroundResource(R.drawable.weak);

        } else if (signal < 20) {
            btn.setBackgroundResource(R.drawable.sl_avg);

        } else if (signal < 30) {
            btn.setBackgroundResource(R.drawable.sl_good);

        } else {
            btn.setBackgroundResource(R.drawable.signal_light);

        }

        btn.setTextColor(Color.BLACK);
        // The legacy path finds buttons by this label, so it must stay the bare PRN.
        btn.setText(svPrn + "");
        btn.setPadding(0, 0, 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // Added to the list and the container together; both removal passes assume each button is
        // in both.
        this.satellitesImgs.add(btn);
        this.skyMapContainer.addView(btn);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 35 dp at density
     * 1.5 gives 52.5 + 0.5 = 53 px.
     */
    private int dpToPx(int size) {
        return (int) (size * this.displayMetrics.density + 0.5);
    }


    /**
     * Converts a sky position to container pixels, with north at the top. Subtracting 90 degrees
     * turns azimuth 0 into straight up and 90 into the right. The radius is 90 percent of half the
     * width at elevation 0 and shrinks to 0 at elevation 90. For example, a 600 x 800 container
     * with azimuth 90 and elevation 45 gives radius 300 * 0.9 * 0.5 = 135, so the point is (435,
     * 400). The halves are integer divisions, so a width of 601 gives 300.
     */
    private double[] calculatePosition(float azimuth, float elevation) {
        double[] position = new double[2];
        float width = skyMapContainer.getWidth() / 2;
        float cX = skyMapContainer.getWidth() / 2;
        float cY = skyMapContainer.getHeight() / 2;
        double angle = Math.toRadians(azimuth) - (Math.PI / 2);

        double elevationRadius = width * 0.9 * (1 - (elevation / 90));

        position[0] = cX + (elevationRadius * Math.cos(angle));
        position[1] = cY + (elevationRadius * Math.sin(angle));
        return position;
    }

    /**
     * Request code that ties requestPermission to its result in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_CODE = 9999;

    /**
     * Restarts everything onPause stopped: sensors first, then the compass listener, then the
     * client and location updates, then ads.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.initSensors();
        appSensorManager.setSensorValuesListener(this);

        // The resume that follows the resolution dialog skips initLocation once; onActivityResult
        // has already handled the settings answer.
        if (!this.lookingForGpsResolution) {
            initLocation();
        } else {
            this.lookingForGpsResolution = false;
        }

        // Fused updates restart on every resume after the first connection, because onPause
        // removed them; without the client, the LocationManager ones restart.
        if (googleConnected) {
            startLocationUpdates(
                    true
            );
        } else if (locationStopped) {
            startLocationUpdates(false);
        }

        // Runs on every resume, so a new interstitial manager replaces the previous one each time.
        AdMobConsent();
    }


    /*************************************************************************************************
     * Ad show Method
     ******************************************************************************************/
    private void AdMobConsent() {

        this.LoadBannerAd();
        this.LoadInterstitialAd();

    }

    /**
     * Passes the ad_layout container from the layout to the ad network helper.
     */
    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }


    /**
     * Null until the first onResume. While it is set, onBackPressed hands closing the screen to
     * its callbacks.
     */
    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Both callbacks close the screen through BackScreen; they differ only in the value they give
     * the shared interstitial flag.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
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


    @Override
    public void onBackPressed() {

        // When an interstitial manager exists, the screen is finished only through its
        // callbacks, once the ad is closed or there is none.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
            return;
        } else {
            BackScreen();

            EUGeneralHelper.is_show_interstitial_ad = true;
        }

        // Reached only when there is no ad manager, after BackScreen has already called finish.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets the shared open-ad flag, then finishes the screen with no exit animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;

        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onConnectionSuspended(int arg0) {

    }


    @Override
    public void onRotationSpeedChanged(float rotationSpeed) {
    }


    @Override
    public void onPitchRollChanged(int pitch, int roll) {
    }


    @Override
    public void onDeviceMovingChanged(boolean isDeviceMoving, long timeOfChanged) {
    }
}
