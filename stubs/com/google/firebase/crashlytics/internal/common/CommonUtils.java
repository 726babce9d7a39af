/*
 * Stand-in for the Crashlytics helper app.device.AppInstallationIdProvider calls (firebase-crashlytics
 * is not served by the registry). getInstallationId gives this installation's id, a
 * random UUID made on the first call and kept in the app's own preferences, so it stays the same
 * until the app's data is cleared. It sends nothing anywhere.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class CommonUtils {
    private static final String PREFS = "installation";
    private static final String KEY_ID = "installation_id";

    private CommonUtils() {
    }

    public static synchronized String getInstallationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
