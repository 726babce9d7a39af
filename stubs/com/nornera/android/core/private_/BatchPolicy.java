// Stand-in for the location/ads SDK core (outside code, served by no registry): how collected data is batched: the interval between uploads and the most
// items one upload takes.
package com.nornera.android.core.private_;

public final class BatchPolicy {
    private final long interval;
    private final int maxItems;

    public BatchPolicy(long interval, int maxItems) {
        this.interval = interval;
        this.maxItems = maxItems;
    }

    public long getInterval() {
        return interval;
    }

    /** The most items one upload takes. */
    public int getDataSettings() {
        return maxItems;
    }

    @Override
    public String toString() {
        return "BatchPolicy{interval=" + interval + ", maxItems=" + maxItems + '}';
    }
}
