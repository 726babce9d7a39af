// Stand-in for the location/ads SDK core (outside code, served by no registry): messages for the app developer, to android.util.Log.
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

public final class DevLogger {
    private static final String TAG = "NorneRa";

    private DevLogger() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(Context context, String message) {
        Log.i(TAG, message);
    }
}
