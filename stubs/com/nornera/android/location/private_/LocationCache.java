// Stand-in for a missing part of the location SDK copy: the last location fix stored, to tell a repeat of it
// from a new fix.
package com.nornera.android.location.private_;

import android.location.Location;

public class LocationCache {
    private Location last;

    public synchronized boolean isSame(Location location) {
        return location != null && last != null && last.getTime() == location.getTime()
                && last.getLatitude() == location.getLatitude() && last.getLongitude() == location.getLongitude()
                && last.getProvider() != null && last.getProvider().equals(location.getProvider());
    }

    public synchronized void store(Location location) {
        last = location;
    }
}
