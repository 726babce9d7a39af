// Stand-in for the location/ads SDK core (outside code, served by no registry): bit flag checks.
package com.nornera.android.core.util;

public final class FlagUtils {
    private FlagUtils() {
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
