// Stand-in for the location/ads SDK core (outside code, served by no registry): elapsed-time checks.
package com.nornera.android.core.util;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static boolean isAfter(long time, long now) {
        return time > now;
    }

    public static boolean hasElapsed(long since, long now, long duration) {
        return now - since >= duration;
    }
}
