// Stand-in for the location/ads SDK core (outside code, served by no registry): an identifier kept in the app's
// preferences under the subclass's unique name.
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class StoredIdentifier {
    private static final String PREFERENCES = "com.nornera.android.core.identifiers";

    private final SharedPreferences preferences;

    protected StoredIdentifier(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    protected StoredIdentifier(Context context, String id) {
        this(context);
        preferences.edit().putString(getUniqueName(), id).apply();
    }

    public abstract String getUniqueName();

    /** The stored identifier, null when none was stored. */
    public String get() {
        return preferences.getString(getUniqueName(), null);
    }
}
