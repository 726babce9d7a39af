// Stand-in for the location/ads SDK core (outside code, served by no registry): the runtime permissions the app holds,
// as the permission fragments last answered for each (the ads locator hands it out).
package com.nornera.android.core.permissions;

import java.util.HashMap;
import java.util.Map;

public class PermissionsManager {
    private final Map<String, Boolean> granted = new HashMap<>();

    public synchronized void handleResult(String[] permissions, boolean[] grantResults, boolean[] showRationale) {
        for (int i = 0; i < permissions.length; i++) {
            granted.put(permissions[i], grantResults[i]);
        }
    }
}
