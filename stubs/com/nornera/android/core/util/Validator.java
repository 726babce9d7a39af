// Stand-in for the location/ads SDK core (outside code, served by no registry): argument and value checks.
package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collection;

public final class Validator {
    private Validator() {
    }

    /** True when every value is neither null nor empty. */
    public static boolean areNotNullNorEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** True when the app holds the permission. */
    public static boolean isPermissionEnabled(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }
}
