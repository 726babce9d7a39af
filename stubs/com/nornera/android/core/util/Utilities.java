// Stand-in for the location/ads SDK core (outside code, served by no registry): small helpers on the app's context (its package name).
package com.nornera.android.core.util;

import android.content.Context;

public class Utilities {
    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
