// Stand-in for a missing part of the location SDK copy: the device's location providers.
package com.nornera.android.location.private_;

public interface LocationProviderSource {
    boolean isAllowed();

    boolean isProviderEnabled(String provider);

    /** Location may be read and a GPS or network provider is on. */
    boolean isLocationAvailable();
}
