// Stand-in for a missing part of the location SDK copy: whether location is tracked: the app's option and the
// served config must both allow it.
package com.nornera.android.location.private_;

public interface TrackingConfig extends LocationSettingsChecker {
    void update(Boolean configTrackingEnabled);

    boolean isBackgroundTrackingEnabled();

    boolean isWakeupEnabled();
}
