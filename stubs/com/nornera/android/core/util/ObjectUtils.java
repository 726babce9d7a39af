// Stand-in for the location/ads SDK core (outside code, served by no registry): null-safe equality.
package com.nornera.android.core.util;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
