// Stand-in for a missing part of the location SDK copy: the geofences the SDK watches.
package com.nornera.android.location.geofencing;

public interface GeofencingManager {
    void start();
}
