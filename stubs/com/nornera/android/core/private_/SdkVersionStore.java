// Stand-in for the location/ads SDK core (outside code, served by no registry): keeps the SDK version that last ran.
package com.nornera.android.core.private_;

import android.content.Context;

public final class SdkVersionStore {
    private SdkVersionStore() {
    }

    public static void save(Context context, int version) {
        PreferencesManager.getInstance(context).open("com.nornera.android.core.SdkVersion").putInt("version", version).apply();
    }
}
