// Stand-in for a missing part of the location SDK copy: the Bluetooth devices one scan window found, and when.
package com.nornera.android.location.private_;

import java.util.Set;

public class SensorBatch {
    private final Set<BleDevice> devices;
    private final long timestamp;

    public SensorBatch(Set<BleDevice> devices, long timestamp) {
        this.devices = devices;
        this.timestamp = timestamp;
    }

    public Set<BleDevice> getDevices() {
        return devices;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (BleDevice device : devices) {
            text.append(text.length() > 1 ? ", " : "").append(device.getAddress()).append('=').append(device.getRssi());
        }
        return text.append("} at ").append(timestamp).toString();
    }
}
