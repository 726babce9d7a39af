// Stand-in for the location/ads SDK core (outside code, served by no registry): argument and value checks.
package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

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

    /** True on Android 8.0 (API 26) and above. */
    public static boolean isAboveOrEqualsAndroid26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
