// Stand-in for the location/ads SDK core (outside code, served by no registry): measures the time between start and stop.
package com.nornera.android.core.private_;

import android.os.SystemClock;

public class Stopwatch {
    private long started;
    private long elapsed;

    public void start() {
        started = SystemClock.elapsedRealtime();
    }

    public void stop() {
        elapsed = SystemClock.elapsedRealtime() - started;
    }

    public long getElapsedTime() {
        return elapsed;
    }
}
