// Stand-in for the location/ads SDK core (outside code, served by no registry): what a CyclicReloader runs on each cycle.
package com.nornera.android.core.private_;

public interface ReloadListener {
    /** A cycle is due; the time it started. */
    void onReload(long timestamp);

    void onError(Throwable e);
}
