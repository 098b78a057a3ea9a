/*
 * Shows the satellites the device reports, both as markers on a circular sky map and as rows in a
 * list, while the activity is in the foreground. Location fixes come from Google Play services'
 * fused provider once its client connects, or from the platform GPS and network providers
 * otherwise, and each fix only records its value and time. Satellite status comes from a
 * GnssStatus callback on API 24 and later and from the older GpsStatus listener before that. The
 * two paths key their markers differently but share the marker list and the sky map container.
 * Updates start from onResume, onConnected, the settings check and the permission result, and
 * onPause removes them so onResume can register them again.
 */
package com.talverel.gps.data.info.dp;

import android.Manifest;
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
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener for legacy GPS status, sensor events, the Play services client
 * lifecycle and fused location fixes, so this one instance is what gets registered with, and later
 * removed from, each of those services.
 */
public class SatelliteListActivity extends AppCompatActivity implements GpsStatus.Listener, SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Label shown when a status update reports no satellites, and hidden otherwise.
     */
    TextView txt_no_data;
    Animation objAnimation;
    private static final int LOCATION_PERMISSION_CODE = 9999;
    RecyclerView custom_recycler_view_items;
    SatelliteListRecyclerViewAdapter adapter;
    private DisplayMetrics displayMetrics;
    private FrameLayout skyMapContainer;
    /**
     * wasFirstFix turns true with the first fix and stays true. isGpsFix is recomputed from the
     * age of the last fix on each satellite status event, and is set directly by first-fix and
     * stopped events.
     */
    private boolean wasFirstFix, isGpsFix;
    /**
     * Markers now on the sky map, in drawing order. drawSatellite always appends, and the GNSS
     * path relies on this to tag a marker right after drawing it.
     */
    private ArrayList<Button> satellitesImgs;
    private LocationRequest locationRequest;
    /**
     * Set once the settings resolution screen is launched, so the resume that follows clears it
     * instead of calling initLocation.
     */
    public boolean lookingForGpsResolution;
    private Location lastLocation;
    /**
     * Time of the last fix on the elapsedRealtime clock, which does not jump with wall-clock
     * changes. The status handlers treat a fix younger than 3000 ms as current.
     */
    private long lastLocationMillis;

    private GoogleApiClient googleApiClient;
    /**
     * Becomes true in onConnected. It then chooses the fused path in onResume and after a
     * permission grant.
     */
    private boolean googleConnected = false;
    public LocationManager locationManager;
    /**
     * Wall-clock time at which platform updates were started; it is set only on the platform path.
     */
    private long locationStartUpdateTime;
    /**
     * Latest GNSS status. Each callback overwrites it before the satellite lists are rebuilt from
     * it.
     */
    public GnssStatus g_status;
    /**
     * The one GnssStatus callback now registered, or null. It is kept so it can be unregistered
     * before a replacement is registered, or when location stops.
     */
    private GnssStatus.Callback gnssStatusCallback;
    // Set once onPause has removed the platform listeners, which onResume then registers again.
    private boolean locationStopped;
    /**
     * Platform listener for GPS and network provider updates. Only fixes are used; provider state
     * changes are ignored.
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

    /**
     * False until set_adt installs the list adapter; after that, updates only notify it.
     */
    boolean set_adt = false;
    /**
     * Parallel lists for the list view. Index i in each of the four lists holds the svid, azimuth,
     * elevation and constellation type of the same entry in the latest GNSS status.
     */
    ArrayList<Integer> SVID_Array = new ArrayList<>();
    ArrayList<Float> Azimuth_Array = new ArrayList<>();
    ArrayList<Float> Elevation_Array = new ArrayList<>();
    ArrayList<Float> Type_Array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satellite_list);
        EUGeneralHelper.is_show_open_ad = true;
        // Only a missing resource is caught here; any other failure during setup still propagates.
        try {
            objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

            txt_no_data = findViewById(R.id.lbl_no_data);
            txt_no_data.setVisibility(View.GONE);
            ImageView back_img = findViewById(R.id.back_img);
            back_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(objAnimation);
                    onBackPressed();
                }
            });
            custom_recycler_view_items = findViewById(R.id.custom_recycler_view_items);
            // A grid with one column, so rows stack as in a plain vertical list.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
            custom_recycler_view_items.setLayoutManager(gridLayoutManager);

            initWidgets();
            // Permission is only requested here. Updates start later, from onResume, the client
            // callbacks or the permission result.
            requestPermission();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed to startResolutionForResult in the settings check. Only
        // an accepted resolution starts fused updates; a refusal leaves them off.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                startLocationUpdates(true);
            }
        }
    }

    @Override
    public void onConnected(Bundle savedInstanceState) {
        // Updates start before the flag is set, so startLocationUpdates sees the client connected
        // and adds fused requests alongside the satellite status listener.
        startLocationUpdates(true);
        googleConnected = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Without Play services, fixes come from the platform providers instead.
        startLocationUpdates(false);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Shows the message in a dialog that back and outside taps cannot close. Either button closes
     * it, because dialog buttons dismiss by default, and any failure while building or showing it
     * is printed and swallowed.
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Adds or clears the window flag that keeps the screen from turning off while this window is
     * visible.
     */
    private void keepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Shown when the GPS provider is switched off, both from the platform path and from the
     * settings check. It cannot be closed except by its buttons.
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

    private void initWidgets() {
        skyMapContainer = findViewById(R.id.sky_map_container);
        satellitesImgs = new ArrayList<Button>();
        displayMetrics = getResources().getDisplayMetrics();
        // The hardware volume keys then adjust the media stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Requests both permissions only when neither is granted. Coarse alone counts as enough, which
     * matches the check in startLocationUpdates.
     */
    private void requestPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
        }
    }

    /**
     * With fromGoogle true, fixes come from the fused provider if the client is connected, and
     * only satellite status is taken from the platform. With false, the GPS and network providers
     * deliver fixes directly. Both branches register the satellite status listener that suits the
     * API level. Without any location permission, nothing is registered.
     */
    public void startLocationUpdates(boolean fromGoogle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (fromGoogle) {
            // The connection check lets callers such as the settings check pass true before the
            // client is up. In that case only satellite status is registered, and onConnected
            // calls again once the client connects.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }

            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // From API 24 onward, satellites come from a GnssStatus callback, and earlier releases
            // use the GpsStatus listener on this activity. Each call's new callback object takes
            // the place of the one before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Only satellite status changes are acted on; the other overrides just call the
                // default.
                GnssStatus.Callback mGnssStatusListener = new GnssStatus.Callback() {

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
                        int svCount = status.getSatelliteCount();
                        g_status = status;
                        // Every callback is passed on as a satellite status event, so on this path
                        // onGnssStatusChanged never takes its first-fix or stopped branches.
                        onGnssStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS, g_status, svCount);
                    }
                };
                registerGnssStatusCallback(mGnssStatusListener);
            } else {
                // Before API 24 the activity itself is the listener, and onGpsStatusChanged
                // queries the full status on each event.
                locationManager.addGpsStatusListener(this);
            }

        } else {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Each provider is requested only if the device has it. A missing GPS provider is
            // reported with a toast, and the network provider is still tried.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                try {
                    // A minimum time and distance of 0 ask for every update the provider produces.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                } catch (SecurityException e) {
                    // Approximate location alone may not use GPS; the network provider still can.
                }
            } else {
                Toast.makeText(this, this.getString(R.string.gps_init_error), Toast.LENGTH_LONG).show();
            }
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                GnssStatus.Callback mGnssStatusListener = new GnssStatus.Callback() {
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
                        g_status = status;
                        onGnssStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS, g_status, status.getSatelliteCount());
                    }
                };
                // Same callback as on the fused path; registering it replaces any earlier one.
                registerGnssStatusCallback(mGnssStatusListener);
            } else {
                locationManager.addGpsStatusListener(this);
            }

            locationStartUpdateTime = System.currentTimeMillis();

            // The user is asked when the GPS provider is switched off, and any failure showing the
            // dialog is ignored.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    showNoGPSDialog();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_CODE:
                // Only the first result is checked, which is fine location because it comes first
                // in the requested array. A grant starts the path chosen by googleConnected, which
                // is the platform path while the client has not yet connected.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates(googleConnected);
                } else {
                    // On denial, a background wait of 500 ms comes before the dialog. The dialog
                    // is then posted to the UI thread, since dialogs must be shown there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showInfoDialogWithPermission(getString(R.string.app_requires_gps));
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * When the client is connected, fused updates are removed too. stopLocation removes the
     * platform listeners in either case, as they may have started before the client connected.
     */
    private void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            if (locationManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locationManager.removeGpsStatusListener(this);
            }
        }
        stopLocation();
    }

    /**
     * Builds and connects the client once per activity instance; later calls do nothing, because
     * the field stays set. The location request is created before connect, so it already exists
     * when onConnected passes it to the fused provider.
     */
    private void initLocation() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            createLocationRequest();

            googleApiClient.connect();
        }
    }

    private void createLocationRequest() {
        // An interval and a fastest interval of one second, at high accuracy, so fused fixes
        // arrive about every second.
        locationRequest = new LocationRequest();

        locationRequest.setInterval(1000);	//Update location every second

        locationRequest.setFastestInterval(1000);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks Play services whether the device settings allow this request; the answer arrives in
        // the callback below.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS://Location settings are satisfied
                        // Satisfied settings start fused updates at once if the client is
                        // connected; otherwise only satellite status is registered until
                        // onConnected runs.
                        startLocationUpdates(true);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(SatelliteListActivity.this, 101);
                            // Set only after a successful launch, so the resume that follows the
                            // dialog skips initLocation. A failed launch leaves it false.
                            lookingForGpsResolution = true;
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        // The settings cannot be changed from a dialog here, so only the platform
                        // GPS switch is checked, and the no-GPS prompt is shown if it is off.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            showNoGPSDialog();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Removes platform fixes, the legacy listener below API 24, and the GNSS callback. It then
     * marks location as stopped so onResume can restart the platform path when the client never
     * connected. If no manager has been obtained yet, nothing is done and the flag stays false.
     */
    private void stopLocation() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                locationManager.removeGpsStatusListener(this);
            unregisterGnssStatusCallback();
            locationStopped = true;
        }
    }

    /**
     * Registers a satellite status callback in place of the one before, so repeated starts do not
     * pile callbacks up; stopLocation unregisters it.
     */
    private void registerGnssStatusCallback(GnssStatus.Callback callback) {
        unregisterGnssStatusCallback();
        gnssStatusCallback = callback;
        locationManager.registerGnssStatusCallback(callback);
    }

    /**
     * Does nothing when no callback is registered. Clearing the field means a second call also
     * does nothing.
     */
    private void unregisterGnssStatusCallback() {
        if (gnssStatusCallback != null) {
            locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            gnssStatusCallback = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (lastLocation != null) {
                // A fix counts as current if it arrived under 3000 ms ago. For example, a fix 2500
                // ms old keeps isGpsFix true, while one 3200 ms old turns it false. With no fix
                // yet, the previous value stays.
                isGpsFix = (SystemClock.elapsedRealtime() - lastLocationMillis) < 3000;
            }
            if (!isGpsFix) {
                try {
                    clearSatellites();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
            // First-fix and stopped events set the state directly instead of deriving it from the
            // fix age.
            isGpsFix = true;
        } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
            isGpsFix = false;
            try {
                clearSatellites();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (GpsSatellite gpsSatellite : locationManager.getGpsStatus(null).getSatellites()) gpsSatellite.usedInFix();
        // getGpsStatus(null) returns a new status object that holds the current satellites.
        updateSatellites(locationManager.getGpsStatus(null).getSatellites());
    }

    /**
     * Mirrors onGpsStatusChanged for the GNSS callback, but redraws only on satellite status
     * events and only with fine location permission. The fix-state update above the permission
     * check still runs without it.
     */
    public void onGnssStatusChanged(int event, GnssStatus status, int svCount) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (lastLocation != null) {
                isGpsFix = (SystemClock.elapsedRealtime() - lastLocationMillis) < 3000;
            }
            if (!isGpsFix) {
                try {
                    clearSatellites();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
            isGpsFix = true;
        } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
            isGpsFix = false;
            try {
                clearSatellites();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                updateGnssSatellites(status, svCount);
            } else {
                for (GpsSatellite gpsSatellite : locationManager.getGpsStatus(null).getSatellites())
                    gpsSatellite.usedInFix();
                updateSatellites(locationManager.getGpsStatus(null).getSatellites());
            }
        }
    }

    /**
     * Records the fix and its elapsedRealtime time. Both fused and platform listeners come through
     * here, and the status handlers read the time to judge whether the fix is current.
     */
    public void processLocation(Location location) {
        if (!wasFirstFix) wasFirstFix = true;
        lastLocationMillis = SystemClock.elapsedRealtime();
        lastLocation = location;
    }

    @Override
    public void onLocationChanged(Location location) {
        processLocation(location);
    }

    /**
     * Legacy path. Markers are matched to satellites by their text, which is the PRN; for example,
     * a satellite with PRN 12 updates the button labelled 12. Existing markers only get a new
     * colour, since their position is not recomputed, and new ones are drawn only when their
     * azimuth is non-zero. Markers whose PRN is no longer reported are removed.
     */
    public void updateSatellites(Iterable<GpsSatellite> satelliteList) {
        ArrayList<Integer> satList = new ArrayList<>();
        List<GpsSatellite> custom_satelliteList = new ArrayList<>();
        for (GpsSatellite satellite : satelliteList) {
            custom_satelliteList.add(satellite);
            boolean update = false;
            satList.add(satellite.getPrn());
            for (Button button : satellitesImgs) {
                if (button.getText().toString().equalsIgnoreCase("" + satellite.getPrn())) {
                    try {
                        updateSatellite(button, satellite.getSnr());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    update = true;
                }
            }
            if (!update) {
                if (satellite.getAzimuth() != 0f) {
                    try {
                        drawSatellite(satellite.getSnr(), satellite.getAzimuth(), satellite.getElevation(), satellite.getPrn());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A fresh adapter replaces the previous one on every status event.
        CustomRecyclerViewAdapter customRecyclerViewAdapter = new CustomRecyclerViewAdapter(this, custom_satelliteList);
        custom_recycler_view_items.setAdapter(customRecyclerViewAdapter);
        // The label follows the number of satellites reported, including those not drawn because
        // their azimuth is zero.
        if (custom_satelliteList.size() > 0) {
            txt_no_data.setVisibility(View.GONE);

        } else {
            txt_no_data.setVisibility(View.VISIBLE);

        }
        // Remove markers of satellites that are no longer reported
        for (Iterator<Button> iterator = satellitesImgs.iterator(); iterator.hasNext(); ) {
            Button button = iterator.next();
            boolean satExists = false;
            for (Integer integer : satList) {
                if (button.getText().toString().equalsIgnoreCase("" + integer.intValue())) {
                    satExists = true;
                }
            }
            if (!satExists) {
                skyMapContainer.removeView(button);
                iterator.remove();
            }
        }

    }

    /**
     * Rebuilds the four lists from the status and brings the markers in line. An existing marker
     * with the same tag only gets its colour updated; otherwise a new marker is drawn and tagged.
     * Tagged markers absent from this status are removed. Untagged markers, such as those drawn by
     * updateSatellites, never match a key, so the first pass removes them.
     */
    public void updateGnssSatellites(GnssStatus g_status, int svCount) {
        ArrayList<String> satList = new ArrayList<>();

        // Reads the field, which both callers set to this same object just before the call.
        g_status = this.g_status;

        // The lists hold the latest status only
        SVID_Array.clear();
        Azimuth_Array.clear();
        Elevation_Array.clear();
        Type_Array.clear();

        for (int i = 0; i < svCount; i++) {
            int SVID = g_status.getSvid(i);
            float Azimuth = g_status.getAzimuthDegrees(i);
            float Elevation = g_status.getElevationDegrees(i);
            // The constellation type is stored as a float in Type_Array and cast back to int for
            // the key. For example, type 1 with svid 5 gives the key 1:5, which differs from 3:5
            // for svid 5 in another constellation.
            float Type = g_status.getConstellationType(i);
            // Svids are numbered per constellation, so a marker is known by both, kept in its tag.
            String key = (int) Type + ":" + SVID;
            // Carrier-to-noise density in dB-Hz takes the place of the legacy SNR and goes through
            // the same colour bands.
            float c_n0 = g_status.getCn0DbHz(i);

            SVID_Array.add(SVID);
            Azimuth_Array.add(Azimuth);
            Elevation_Array.add(Elevation);
            Type_Array.add(Type);

            // satList collects every key in this status, drawn or not, for the removal pass below.
            satList.add(key);

            boolean update = false;
            for (Button button : satellitesImgs) {
                if (key.equals(button.getTag())) {
                    try {
                        updateSatellite(button, c_n0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    update = true;
                }
            }
            if (!update) {
                // The same zero-azimuth rule applies to GNSS status entries.
                if (Azimuth != 0f) {
                    try {
                        drawSatellite(c_n0, Azimuth, Elevation, SVID);
                        // drawSatellite appends its button to satellitesImgs, so the last element
                        // is the marker just drawn.
                        satellitesImgs.get(satellitesImgs.size() - 1).setTag(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The list is refreshed only after all four lists are filled for this status.
        set_adt();
        // The label follows the reported count, so satellites left off the map for zero azimuth
        // still count as data.
        txt_no_data.setVisibility(svCount > 0 ? View.GONE : View.VISIBLE);
        // Remove markers of satellites that are no longer reported
        for (Iterator<Button> iterator = satellitesImgs.iterator(); iterator.hasNext(); ) {
            Button button = iterator.next();
            boolean satExists = false;
            for (String key : satList) {
                if (key.equals(button.getTag())) {
                    satExists = true;
                }
            }
            if (!satExists) {
                skyMapContainer.removeView(button);
                iterator.remove();
            }
        }

    }

    /**
     * The first call installs the adapter over the four lists; later calls only notify it. This is
     * why updateGnssSatellites clears and refills the lists in place instead of replacing them.
     */
    public void set_adt() {
        if (set_adt == false) {
            adapter = new SatelliteListRecyclerViewAdapter(this, SVID_Array, Azimuth_Array, Elevation_Array, Type_Array);
            custom_recycler_view_items.setAdapter(adapter);
            set_adt = true;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the marker colour by signal strength in bands of 10: below 10 is weak, below 20
     * average, below 30 good, and anything higher strong. For example, 25 falls in the good band.
     * drawSatellite repeats these bands and must be changed along with them.
     */
    private void updateSatellite(Button button, float snr) {
        if (snr < 10.0f) {
            button.setBackgroundResource(R.drawable.weak);
        } else if (snr < 20.0f) {
            button.setBackgroundResource(R.drawable.sl_avg);
        } else if (snr < 30.0f) {
            button.setBackgroundResource(R.drawable.sl_good);
        } else {
            button.setBackgroundResource(R.drawable.signal_light);
        }
    }

    /**
     * Creates a 35 dp square button at the sky position, coloured by signal strength and labelled
     * with nb, then appends it to satellitesImgs and the map container. On the legacy path, this
     * label is the only link between a marker and its satellite.
     */
    private void drawSatellite(float snr, float azimuth, float elevation, int nb) {
        Button btn = new Button(this);
        double[] position = calculatePosition(azimuth, elevation);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(35), dpToPx(35));
        // The margins are shifted back by half the 35 dp marker size, so the marker's centre sits
        // on the computed point.
        layoutParams.leftMargin = (int) position[0] - dpToPx(35) / 2;
        // For example, at density 2, dpToPx(35) is 70 and its half is 35, so a point at 480, 300
        // gives a left margin of 445 and a top margin of 265.
        layoutParams.topMargin = (int) position[1] - dpToPx(35) / 2;
        btn.setLayoutParams(layoutParams);
        if (snr < 10.0f) {
            btn.setBackgroundResource(R.drawable.weak);
        } else if (snr < 20.0f) {
            btn.setBackgroundResource(R.drawable.sl_avg);
        } else if (snr < 30.0f) {
            btn.setBackgroundResource(R.drawable.sl_good);
        } else {
            btn.setBackgroundResource(R.drawable.signal_light);
        }
        btn.setTextColor(Color.BLACK);
        btn.setText(nb + "");
        btn.setPadding(0, 0, 0, 0);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        satellitesImgs.add(btn);
        skyMapContainer.addView(btn);
    }

    /**
     * Adds 0.5 before truncating, to round to the nearest pixel. For example, 35 dp at density 1.5
     * is 52.5, and adding 0.5 gives 53. displayMetrics must already be set by initWidgets.
     */
    private int dpToPx(int dp) {
        return (int) ((dp * displayMetrics.density) + 0.5);
    }

    /**
     * Maps azimuth and elevation to a point in the container. Azimuth 0 points straight up and
     * angles grow clockwise, because the angle is shifted back by 90 degrees and screen y grows
     * downwards. The distance from the centre falls linearly, from 90% of the radius at elevation
     * 0 to the centre at elevation 90.
     */
    private double[] calculatePosition(float azimuth, float elevation) {
        // The radius comes from the width only, so the map is expected to be square. Before layout
        // the width is 0, and every satellite is then placed at the container's top-left corner.
        float z = skyMapContainer.getWidth() / 2; // z is the radius of the sky map
        // The width is divided as an integer before the conversion to float, so an odd width such
        // as 601 gives 300.
        float x_0 = skyMapContainer.getWidth() / 2;
        float y_0 = skyMapContainer.getHeight() / 2;
        double x_y_angle = Math.toRadians(azimuth) + (-Math.PI / 2);
        double[] offsets = new double[2];
        // For example, a 600 px square map has radius 300 and centre 300, 300. Azimuth 90 and
        // elevation 30 give an angle of 0 and r = 300 * 0.9 * 2/3 = 180, so the point is 480, 300.
        // A negative elevation puts r beyond 90% of the radius.
        double r = z * 0.9 * (1.0f - (elevation / 90f));

        offsets[0] = x_0 + r * Math.cos(x_y_angle);
        offsets[1] = y_0 + r * Math.sin(x_y_angle);

        return offsets;
    }

    public void clearSatellites() {
    }

    @Override
    protected void onPause() {
        // Updates stop whenever the activity leaves the foreground, including while the settings
        // resolution dialog is up; onResume restarts them.
        super.onPause();
        stopLocationUpdates();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects the client built in initLocation. A new activity instance starts with a null
        // field and builds its own.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Restarts the updates removed in onPause: the fused path if the client ever connected,
     * otherwise the platform path if it had been stopped. On the first resume neither holds, so
     * updates start from onConnected, onConnectionFailed or the settings check. Any exception here
     * is swallowed.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            initSensors();
            // This resume follows the resolution dialog, whose answer onActivityResult has already
            // handled.
            if (lookingForGpsResolution) {
                lookingForGpsResolution = false;
            } else {
                initLocation();
            }
            if (googleConnected) {
                startLocationUpdates(true);
            } else if (locationStopped) {
                startLocationUpdates(false);
            }
            AdMobConsent();

        } catch (Exception e) {
            e.toString();
        }
    }


    private void AdMobConsent() {
        LoadBannerAd();


    }

    /**
     * Looks up the ad container and hands it, together with this activity, to the ad helper on
     * every resume.
     */
    private void LoadBannerAd() {
        RelativeLayout ll_ad = findViewById(R.id.ad_layout);

        AdNetworkClass.ShowBannerAd(this, ll_ad);


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Finishes with transition animations turned off, and sets the shared flag to true as onCreate
     * does.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    private void initSensors() {
    }
}
