// Stand-in for a missing part of the location SDK copy: a Wi-Fi entry that may be the default one (only
// CollectionUtils names it).
package com.nornera.android.location.private_;

public interface WifiData {
    boolean isDefault();
}
