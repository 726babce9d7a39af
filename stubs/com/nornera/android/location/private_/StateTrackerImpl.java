// Stand-in for a missing part of the location SDK copy: a plain stand-in for the device state tracker (no
// device services): it keeps whether it is enabled.
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.private_.DeviceInfoManager;

public class StateTrackerImpl implements StateTracker {
    private boolean initialized;
    private boolean enabled;

    public StateTrackerImpl(Context context, DeviceInfoManager deviceInfoManager) {
    }

    @Override
    public synchronized void initialize() {
        initialized = true;
    }

    @Override
    public synchronized void enable() {
        enabled = true;
    }

    @Override
    public synchronized void disable() {
        enabled = false;
    }

    @Override
    public synchronized String toString() {
        return "StateTracker{initialized=" + initialized + ", enabled=" + enabled + '}';
    }
}
