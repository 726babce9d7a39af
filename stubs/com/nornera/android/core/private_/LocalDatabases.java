// Stand-in for the location/ads SDK core (outside code, served by no registry): small named key-value stores,
// kept in the app's SharedPreferences.
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocalDatabases {
    private final Context context;

    private LocalDatabases(Context context) {
        this.context = context;
    }

    public static LocalDatabases from(Context context) {
        return new LocalDatabases(context);
    }

    public Database open(String name) {
        return new Database(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** Reads return null/false for absent keys; writes return an editor to commit. */
    public static final class Database {
        private final SharedPreferences preferences;

        Database(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String getString(String key) {
            return preferences.getString(key, null);
        }

        public boolean getBoolean(String key) {
            return preferences.getBoolean(key, false);
        }

        public SharedPreferences.Editor putString(String key, String value) {
            return preferences.edit().putString(key, value);
        }

        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            return preferences.edit().putBoolean(key, value);
        }

        public SharedPreferences.Editor remove(String key) {
            return preferences.edit().remove(key);
        }
    }
}
