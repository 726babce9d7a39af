// Stand-in for a missing part of the location SDK copy: loads the stored location SDK config.
package com.nornera.android.location.private_;

import android.content.Context;

public class LocationSdkConfigLoader {
    private final Context context;

    public LocationSdkConfigLoader(Context context) {
        this.context = context;
    }

    public LocationSdkConfig buildConfig() {
        return new LocationSdkConfig(context);
    }
}
