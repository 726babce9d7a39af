// Stand-in for the location/ads SDK core (outside code, served by no registry): the runtime permissions the app holds.
package com.nornera.android.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsManager {
    private final Context context;

    public PermissionsManager(Context context) {
        this.context = context;
    }

    public boolean isGranted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
