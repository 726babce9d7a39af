// Stand-in for a missing part of the location SDK copy: the device's location providers.
package com.nornera.android.location.private_;

import android.location.Location;
import android.location.LocationListener;
import android.os.Looper;

public interface LocationProviderSource {
    boolean isAllowed();

    boolean isProviderEnabled(String provider);

    /** Location may be read and a GPS or network provider is on. */
    boolean isLocationAvailable();

    Location getLastKnownLocation(String provider);

    boolean isPassiveAvailable();

    void requestUpdates(String provider, long intervalMs, float minDistance, LocationListener listener, Looper looper);

    /** Asks the provider for one fix; false when it can't be asked. */
    boolean requestSingleUpdate(String provider, LocationListener listener, Looper looper);

    /** Ends the updates the listener gets. */
    void track(LocationListener listener);
}
