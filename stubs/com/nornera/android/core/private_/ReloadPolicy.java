// Stand-in for the location/ads SDK core (outside code, served by no registry): how often a config is fetched again: the interval after a success and
// the longer one after a failure.
package com.nornera.android.core.private_;

import java.util.concurrent.TimeUnit;

public final class ReloadPolicy {
    public static final long DEFAULT_INTERVAL = TimeUnit.HOURS.toMillis(6);
    public static final long DEFAULT_FAILURE_INTERVAL = TimeUnit.HOURS.toMillis(24);

    private final long interval;
    private final long failureInterval;

    public ReloadPolicy(long interval, long failureInterval) {
        this.interval = interval;
        this.failureInterval = failureInterval;
    }

    public long getInterval() {
        return interval;
    }

    public long getFailureInterval() {
        return failureInterval;
    }

    @Override
    public String toString() {
        return "ReloadPolicy{interval=" + interval + ", failureInterval=" + failureInterval + '}';
    }
}
