// Stand-in for a missing part of the location SDK copy: whether the SDK may collect location.
package com.nornera.android.location.private_;

public interface LocationSettingsChecker {
    boolean isLocationEnabled();
}
