// Stand-in for a missing part of the location SDK copy: a plain stand-in for geofencing (no device services):
// it registers no geofence.
package com.nornera.android.location.geofencing;

import android.content.Context;

public class GeofencingManagerImpl implements GeofencingManager {
    public GeofencingManagerImpl(Context context) {
    }

    @Override
    public void start() {
    }
}
