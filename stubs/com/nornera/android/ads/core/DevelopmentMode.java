// Stand-in for the ads SDK (outside code, served by no registry): ad requests are marked as development requests
// when the embedding app is a debuggable build.
package com.nornera.android.ads.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class DevelopmentMode {
    private DevelopmentMode() {
    }

    public static boolean isEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
