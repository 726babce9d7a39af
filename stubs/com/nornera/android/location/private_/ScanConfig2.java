// Stand-in for a missing part of the location SDK copy: the scan settings' throttling; the served config
// carries no throttle setting, so scans are never deferred.
package com.nornera.android.location.private_;

public class ScanConfig2 {
    public boolean isThrottleEnabled() {
        return false;
    }
}
