// Stand-in for the location/ads SDK core (outside code, served by no registry): named SharedPreferences files of the SDK.
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class PreferencesManager {
    private final Context context;

    private PreferencesManager(Context context) {
        this.context = context;
    }

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public Preferences open(String name) {
        return new Preferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** One file: reads, and writes gathered until commit. */
    public static final class Preferences {
        private final SharedPreferences preferences;
        private final SharedPreferences.Editor editor;

        Preferences(SharedPreferences preferences) {
            this.preferences = preferences;
            this.editor = preferences.edit();
        }

        public String getString(String key, String fallback) {
            return preferences.getString(key, fallback);
        }

        public Preferences putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /** Empties the file at once. */
        public void clear() {
            preferences.edit().clear().commit();
        }

        public long getLong(String key, long fallback) {
            return preferences.getLong(key, fallback);
        }

        public boolean getBoolean(String key, boolean fallback) {
            return preferences.getBoolean(key, fallback);
        }

        public int getInt(String key, int fallback) {
            return preferences.getInt(key, fallback);
        }

        public Set<String> getStringSet(String key, Set<String> fallback) {
            return preferences.getStringSet(key, fallback);
        }

        public Preferences putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public Preferences putStringSet(String key, Set<String> value) {
            editor.putStringSet(key, value);
            return this;
        }

        public Preferences putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public Preferences putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Preferences remove(String key) {
            editor.remove(key);
            return this;
        }

        public boolean commit() {
            return editor.commit();
        }

        public void apply() {
            editor.apply();
        }
    }
}
