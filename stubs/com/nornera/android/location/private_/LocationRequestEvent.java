// Stand-in for a missing part of the location SDK copy: a request on the SDK's bus for a location fix, answered
// through the requester's handle; priority 1 asks the providers for a fresh fix, forced skips the recent one.
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BusEvent;

public class LocationRequestEvent extends BusEvent {
    private final EventBus2<GpsFix> listener;
    private final int priority;
    private final boolean forced;

    public LocationRequestEvent(EventBus2<GpsFix> listener, int priority, boolean forced) {
        this.listener = listener;
        this.priority = priority;
        this.forced = forced;
    }

    public EventBus2<GpsFix> getListener() {
        return listener;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isForced() {
        return forced;
    }
}
