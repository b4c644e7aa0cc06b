/*
 * Gets the device location once and reports it through a single UpdateLocationListener.
 * requestLocation checks the activity and the fine-location permission, then uses the fused
 * provider from Google Play services when available and the platform LocationManager otherwise.
 * Either path first tries a last known location and otherwise registers for one update. Every
 * result goes through onGetLocation, which looks up the city and calls doCallback. doCallback
 * delivers once, then clears the callback and unregisters and drops both clients. Only one
 * callback slot exists, so a new request made before a result arrives replaces the earlier
 * listener.
 */
package com.quanetra.plugin.nativeutils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class OLocationManager {
    public interface UpdateLocationListener {
        /**
         * On success, message is null and city may be null if the lookup found nothing or failed.
         * On failure, city is null and both coordinates are -1, so callers must check success
         * rather than the numbers.
         */
        void onGetLocation(boolean success, String message, String city, float latitude, float longitude);
    }

    private Activity activity;
    private UpdateLocationListener userCallback;

    private LocationManager androidLocationMgr;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * A null activity leaves the field null, and every later requestLocation fails with "Activity
     * is null".
     */
    public OLocationManager(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(UpdateLocationListener callback) {
        this.userCallback = callback;

        if (this.activity == null) {
            this.doFailedCallback("Activity is null");
        } else {
            // Without the permission, the request is started and failure is reported right away;
            // the grant result is not waited for, so the caller has to call requestLocation again
            // after the grant.
            if (!PermissionManager.getPermissionSate(this.activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionManager.requestPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION);
                this.doFailedCallback("permission denied");
            } else {
                // Any result other than SUCCESS, such as Play services missing, out of date or
                // disabled, falls back to LocationManager.
                int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.activity);
                if (result == ConnectionResult.SUCCESS) {
                    this.getLocationGoogle();
                } else {
                    this.getLocationTraditional();
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void getLocationGoogle() {
        // Asks for a single low-power fix. The 10 s interval and 1 s fastest interval only matter
        // until that one update arrives.
        this.locationRequest = LocationRequest
                .create()
                .setNumUpdates(1)
                .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                .setInterval(10 * 1000)
                .setFastestInterval(1 * 1000);
        if (this.fusedLocationClient == null) {
            this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.activity);
        }

        Task<Location> lastLocationTask = this.fusedLocationClient.getLastLocation();
        Location location = null;
        // getLastLocation is asynchronous; its result is used only if the task has already
        // finished at this moment, otherwise the code acts as if no last location exists and asks
        // for a fresh update.
        if (lastLocationTask != null && lastLocationTask.isComplete()) {
            location = lastLocationTask.getResult();
        }

        if (location != null) {
            this.onGetLocation(location);
        } else {
            // Removing first keeps the same callback from being registered twice when requests
            // repeat. With a null Looper, results arrive on the calling thread's looper.
            this.fusedLocationClient.removeLocationUpdates(this.fusedLocationCallback);
            this.fusedLocationClient.requestLocationUpdates(this.locationRequest, this.fusedLocationCallback, null);
        }
    }

    @SuppressLint("MissingPermission")
    public void getLocationTraditional() {
        // Coarse accuracy at medium power picks a provider such as network location over GPS when
        // one matches.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

        if (this.androidLocationMgr == null) {
            this.androidLocationMgr = (LocationManager)this.activity.getSystemService(Context.LOCATION_SERVICE);
        }
        // With enabledOnly set to true, the result is null when no matching provider is enabled,
        // and then the last-known lookup is skipped.
        final String bestProvider = this.androidLocationMgr.getBestProvider(criteria, true);
        Location location = null;
        if (bestProvider != null) {
            location = this.androidLocationMgr.getLastKnownLocation(bestProvider);
        }
        if (location != null) {
            this.onGetLocation(location);
        } else {
            // Removing first keeps the listener from being registered twice before
            // requestSingleUpdate, which uses the calling thread's looper because the Looper
            // argument is null.
            this.androidLocationMgr.removeUpdates(this.locationListener);
            this.androidLocationMgr.requestSingleUpdate(criteria, this.locationListener, null);
        }
    }

    /**
     * Only two events matter: a new location, which is reported, and a disabled provider, which
     * ends the request as a failure and cleans up both clients.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onGetLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            doFailedCallback("Provider Disabled");
        }

    };

    private final LocationCallback fusedLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            onGetLocation(location);
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            // When the fused provider reports no location available, the request switches to the
            // LocationManager path. The fused registration stays in place until doCallback removes
            // it, so whichever source answers first completes the request.
            if (!locationAvailability.isLocationAvailable()) {
                getLocationTraditional();
            }
        }

    };

    /**
     * Geocoder.getFromLocation blocks while it looks up the address. An IOException only leaves
     * the city null; the result is still reported as a success.
     */
    private void onGetLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        String city = null;
        Geocoder geocoder = new Geocoder(this.activity, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                city = address.getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The coordinates are narrowed from double to float, which keeps about seven significant
        // digits.
        this.doCallback(true, null, city, (float)latitude, (float)longitude);
    }

    /**
     * Calls the listener at most once per request. Clearing userCallback means a result that
     * arrives late only repeats the cleanup, and dropping the clients makes the next request
     * create new ones.
     */
    private void doCallback(boolean isSuccess, String message, String city, float latitude, float longitude) {
        if (this.userCallback != null) {
            this.userCallback.onGetLocation(isSuccess, message, city, latitude, longitude);
        }

        this.userCallback = null;
        if (this.androidLocationMgr != null) {
            this.androidLocationMgr.removeUpdates(this.locationListener);
            this.androidLocationMgr = null;
        }
        if (this.fusedLocationClient != null) {
            this.fusedLocationClient.removeLocationUpdates(this.fusedLocationCallback);
            this.fusedLocationClient = null;
        }
    }

    /**
     * A failure also runs the full cleanup, so any updates still registered are removed.
     */
    private void doFailedCallback(String message) {
        this.doCallback(false, message, null, -1, -1);
    }

}
