// Stand-in for the location/ads SDK core (outside code, served by no registry): comparison helpers.
package com.nornera.android.core.util;

public final class Comparisons {
    private Comparisons() {
    }

    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compare(float a, float b) {
        return Float.compare(a, b);
    }
}
