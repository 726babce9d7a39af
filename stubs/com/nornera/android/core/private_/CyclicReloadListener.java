// Stand-in for the location/ads SDK core (outside code, served by no registry): a CyclicReloader's listener under the location SDK's names:
// each cycle's delay (the time it runs at) and its errors.
package com.nornera.android.core.private_;

public abstract class CyclicReloadListener implements ReloadListener {
    public abstract void onRetryDelay(long delay);

    @Override
    public void onReload(long timestamp) {
        onRetryDelay(timestamp);
    }
}
