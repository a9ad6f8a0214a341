package com.LorbeVex.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Delivers the device position from LocationManager to a callback. The caller holds the
 * ACCESS_FINE_LOCATION permission before creating it. Creating it connects and starts updates.
 */
public class LocationHelper {

    // status codes handed to the callback
    public static final int LOCATION_FOUND = -1;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private static final long UPDATE_INTERVAL = 5000;

    public interface LocationCallback {
        void onLocationResult(Location location, int status);
    }

    private final Activity activity;
    private final boolean continuous;
    private final LocationCallback callback;
    private LocationManager locationManager;
    private boolean connected;
    private boolean paused;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!continuous) {
                locationManager.removeUpdates(this);
            }
            callback.onLocationResult(location, LOCATION_FOUND);
        }
    };

    /**
     * @param continuous true keeps updates coming until they are stopped; false stops after the
     *                   first location.
     */
    public LocationHelper(Activity activity, boolean continuous, LocationCallback callback) {
        this.activity = activity;
        this.continuous = continuous;
        this.callback = callback;
        connect();
    }

    public void connect() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        connected = locationManager != null;
        if (connected) {
            startLocationUpdates();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Reports 8502 with no location when every provider is off; otherwise hands over the last
     * known location at once and asks for fresh ones.
     */
    public void startLocationUpdates() {
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            callback.onLocationResult(null, SETTINGS_CHANGE_UNAVAILABLE);
            return;
        }
        locationManager.removeUpdates(listener);
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            callback.onLocationResult(last, LOCATION_FOUND);
            if (!continuous) return;
        }
        locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, listener, Looper.getMainLooper());
    }

    /**
     * @param disconnect also drops the connection, so a later connect() is needed
     */
    public void stopLocationUpdates(boolean disconnect) {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        if (disconnect) {
            connected = false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            stopLocationUpdates(false);
        }
    }

    public void resume() {
        paused = false;
        startLocationUpdates();
    }
}
