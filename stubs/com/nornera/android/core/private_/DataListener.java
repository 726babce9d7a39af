// Stand-in for the location/ads SDK core (outside code, served by no registry): told when the collected data settings change.
package com.nornera.android.core.private_;

public interface DataListener {
    void onDataSettingsChanged(int maxItems);
}
