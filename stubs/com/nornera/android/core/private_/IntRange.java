// Stand-in for the location/ads SDK core (outside code, served by no registry): a closed range of ints.
package com.nornera.android.core.private_;

public final class IntRange {
    private final int min;
    private final int max;

    private IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntRange of(int min, int max) {
        return new IntRange(min, max);
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
