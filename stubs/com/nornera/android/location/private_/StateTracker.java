// Stand-in for a missing part of the location SDK copy: wakes the SDK on device state changes.
package com.nornera.android.location.private_;

public interface StateTracker {
    void initialize();

    void enable();

    void disable();
}
