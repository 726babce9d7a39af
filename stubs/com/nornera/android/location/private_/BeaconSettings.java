// Stand-in for the location SDK (outside code, served by no registry): whether BLE beacons are scanned, and how often (ms).
package com.nornera.android.location.private_;

public final class BeaconSettings {
    private final boolean enabled;
    private final long scanInterval;

    public BeaconSettings(boolean enabled, long scanInterval) {
        this.enabled = enabled;
        this.scanInterval = scanInterval;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getScanInterval() {
        return scanInterval;
    }

    @Override
    public String toString() {
        return "BeaconSettings{enabled=" + enabled + ", scanInterval=" + scanInterval + '}';
    }
}
