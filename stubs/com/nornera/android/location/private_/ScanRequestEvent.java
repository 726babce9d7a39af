// Stand-in for a missing part of the location SDK copy: a request on the SDK's bus for a Wi-Fi scan report,
// answered through the requester's handle.
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BusEvent;

public class ScanRequestEvent extends BusEvent {
    private final EventBus2<ScanReport> listener;

    public ScanRequestEvent(EventBus2<ScanReport> listener) {
        this.listener = listener;
    }

    public EventBus2<ScanReport> getListener() {
        return listener;
    }
}
