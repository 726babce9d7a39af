// Stand-in for a missing part of the location SDK copy: the device's location providers, read from
// LocationManager; location is allowed while the app holds a location permission.
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.LocationManager;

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
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(provider);
    }

    @Override
    public boolean isLocationAvailable() {
        return isAllowed() && (isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
