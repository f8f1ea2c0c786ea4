/*
 * Returns the newest of the last known fixes held by the GPS, network and passive providers, as a
 * Location or a LatLng, and only when fine location permission is granted.
 */
package com.selmetec.palmtaxi.client.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

/**
 * The device's last known fix. Nothing starts location updates, so each call asks the platform
 * for the newest last known location of its providers.
 */
public class LocationManager {

    /**
     * Order matters only on ties: a later provider replaces the best fix only with a strictly
     * newer time, so with equal times the earlier provider in this list is kept.
     */
    private static final String[] PROVIDERS = {
            android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER,
            android.location.LocationManager.PASSIVE_PROVIDER};

    private final Context context;

    public LocationManager(Context context) {
        this.context = context;
    }

    public boolean checkPermission() {
        // Only fine location is checked; getLastLocation stops at its first step without it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null without the permission or without any fix.
     */
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        if (!checkPermission()) {
            return null;
        }
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            // Providers with no fix give null and are skipped. Example: a GPS fix at time 1000 and
            // a network fix at time 1500 give the network fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public LatLng getLastLatLng() {
        Location location = getLastLocation();
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }
}
