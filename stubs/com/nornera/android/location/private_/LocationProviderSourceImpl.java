// Stand-in for a missing part of the location SDK copy: the device's location providers, read from
// LocationManager; location is allowed while the app holds a location permission.
package com.nornera.android.location.private_;

import android.content.Context;
import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationProviderSourceImpl implements LocationProviderSource {
    private final Context context;

    public LocationProviderSourceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isAllowed() {
        return LocationPermissionChecker.hasLocationPermission(context);
    }

    @Override
    public boolean isProviderEnabled(String provider) {
        LocationManager manager = manager();
        return manager != null && manager.isProviderEnabled(provider);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public boolean isLocationAvailable() {
        return isAllowed() && (isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastKnownLocation(String provider) {
        return isAllowed() && manager() != null ? manager().getLastKnownLocation(provider) : null;
    }

    @Override
    public boolean isPassiveAvailable() {
        return isAllowed() && manager() != null && manager().getProvider(LocationManager.PASSIVE_PROVIDER) != null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestUpdates(String provider, long intervalMs, float minDistance, LocationListener listener, Looper looper) {
        manager().requestLocationUpdates(provider, intervalMs, minDistance, listener, looper);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean requestSingleUpdate(String provider, LocationListener listener, Looper looper) {
        if (!isAllowed() || !isProviderEnabled(provider)) {
            return false;
        }
        manager().requestSingleUpdate(provider, listener, looper);
        return true;
    }

    @Override
    public void track(LocationListener listener) {
        if (manager() != null) {
            manager().removeUpdates(listener);
        }
    }
}
