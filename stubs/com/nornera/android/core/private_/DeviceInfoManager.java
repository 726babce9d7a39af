// Stand-in for the location/ads SDK core (outside code, served by no registry): the device profile the SDK reports; a plain stand-in
// (no device services): it keeps its config and whether it was started.
package com.nornera.android.core.private_;

public class DeviceInfoManager {
    private Object config;
    private boolean started;

    public synchronized void configure(Object config) {
        this.config = config;
    }

    public synchronized void start() {
        started = true;
    }

    @Override
    public synchronized String toString() {
        return "DeviceInfoManager{started=" + started + ", config=" + config + '}';
    }
}
