// Stand-in for a missing part of the location SDK copy: what the device allows the SDK, from its permissions.
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import com.nornera.android.core.util.Validator;

public class LocationResolverImpl implements LocationResolver {
    private final Context context;

    public LocationResolverImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean canReceiveBootCompleted() {
        return LocationPermissionChecker.hasBootCompletedPermission(context);
    }

    @Override
    public String getDeviceIrregularity() {
        return Validator.checkDeviceIrregularity();
    }

    @Override
    public boolean hasFineLocationPermission() {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public boolean canChangeWifiState() {
        return LocationPermissionChecker.hasChangeWifiStatePermission(context);
    }

    @Override
    public boolean hasCoarseLocationPermission() {
        return Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public boolean isMockLocation(Location location) {
        return location.isFromMockProvider();
    }
}
