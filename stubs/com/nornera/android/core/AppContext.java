// Stand-in for the location/ads SDK core (outside code, served by no registry): holds the application context.
package com.nornera.android.core;

import android.content.Context;

public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static void set(Context value) {
        context = value == null ? null : (value.getApplicationContext() != null ? value.getApplicationContext() : value);
    }

    public static Context get() {
        return context;
    }
}
