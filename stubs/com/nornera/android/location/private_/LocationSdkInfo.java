// Stand-in for a missing part of the location SDK copy: the name and version the SDK reports itself under.
package com.nornera.android.location.private_;

public final class LocationSdkInfo {
    private LocationSdkInfo() {
    }

    public static String create() {
        return "location 4.6.1";
    }
}
