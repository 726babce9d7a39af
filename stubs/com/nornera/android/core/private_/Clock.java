// Stand-in for the location/ads SDK core (outside code, served by no registry): the SDK's wall clock, set to the
// servers' time once a config brings it.
package com.nornera.android.core.private_;

public class Clock {
    private volatile long offset;
    private volatile long interval;

    public long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public long getTimestamp() {
        return currentTimeMillis();
    }

    /** The servers' time now; later readings keep the same distance from the device's clock. */
    public void setServerTime(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }

    /** How often the SDK's data is batched, which the clock's readings are taken at. */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
