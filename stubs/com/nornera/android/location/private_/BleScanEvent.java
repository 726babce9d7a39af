// Stand-in for a missing part of the location SDK copy: a request on the SDK's bus for the Bluetooth devices
// around, answered through the requester's handle.
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BusEvent;

public class BleScanEvent extends BusEvent {
    private final EventBus2<SensorBatch> listener;

    public BleScanEvent(EventBus2<SensorBatch> listener) {
        this.listener = listener;
    }

    public EventBus2<SensorBatch> getListener() {
        return listener;
    }
}
