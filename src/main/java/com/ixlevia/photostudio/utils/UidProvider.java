/*
 * Returns the id stored under "UID" in the preferences from Lib.getMessenger; when the value is
 * missing or empty, it creates one from the current time in milliseconds and saves it, so later
 * calls return the same id.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;

import app.config.ConfigPreferences;
import app.core.Lib;

public class UidProvider {
    public static String getUid(Context context) {
        String uid;

        ConfigPreferences messenger = Lib.getMessenger();
        uid = messenger.getString("UID");

        if (uid == null || uid.equals("")) {
            uid = String.valueOf(System.currentTimeMillis());
            messenger.putString("UID", uid);
        }

        return uid;
    }

}
