// Stand-in for a missing part of the location SDK copy: the device's Wi-Fi and location provider state, as last seen.
package com.nornera.android.location.private_;

public interface SensorStateProvider {
    WifiState fetchWifiState();

    LocationState fetchLocationState();

    boolean hasStateChanged();

    boolean isStateOutdated(long upperBound);
}
