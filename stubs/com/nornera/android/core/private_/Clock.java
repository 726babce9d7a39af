// Stand-in for the location/ads SDK core (outside code, served by no registry): the SDK's wall clock.
package com.nornera.android.core.private_;

public class Clock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
