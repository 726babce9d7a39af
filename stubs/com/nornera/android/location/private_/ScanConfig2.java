// Stand-in for a missing part of the location SDK copy: what the location components read of the scan settings
// (ScanSettings, the config's "scan" section, gives the values it holds); here the values when none is set. The
// served config carries no throttle or background-scan setting, so scans are never deferred and Wi-Fi is not
// read without location.
package com.nornera.android.location.private_;

import java.util.concurrent.TimeUnit;

public class ScanConfig2 {
    public static final long DEFAULT_SCAN_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);
    public static final long DEFAULT_CACHE_DURATION_MS = TimeUnit.SECONDS.toMillis(30);
    public static final long DEFAULT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);

    public boolean isThrottleEnabled() {
        return false;
    }

    public boolean isBackgroundScanEnabled() {
        return false;
    }

    /** How long a Bluetooth scan window lasts. */
    public long getScanIntervalMs() {
        return DEFAULT_SCAN_INTERVAL_MS;
    }

    public boolean isBluetoothScanAllowed() {
        return false;
    }

    /** How long a Wi-Fi scan may take before its requesters get a timeout. */
    public long getCacheDurationMs() {
        return DEFAULT_CACHE_DURATION_MS;
    }

    /** How long a location fix may take before its requesters get a timeout. */
    public long getTimeoutMs() {
        return DEFAULT_TIMEOUT_MS;
    }

    public boolean isGpsEnabled() {
        return false;
    }

    public boolean isNetworkEnabled() {
        return true;
    }
}
