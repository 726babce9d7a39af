// Stand-in for the location/ads SDK core (outside code, served by no registry): what the device holds (the installed apps' package names, whether an app takes an intent).
package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public final class Device {
    private Device() {
    }

    /** The installed packages, system ones only when asked, and only those with a launcher entry when asked. */
    public static Set<String> getInstalledPackageNames(Context context, boolean includeSystem, boolean onlyLaunchable) {
        PackageManager packages = context.getPackageManager();
        Set<String> names = new HashSet<>();
        for (ApplicationInfo app : packages.getInstalledApplications(0)) {
            if (!includeSystem && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            if (onlyLaunchable && packages.getLaunchIntentForPackage(app.packageName) == null) continue;
            names.add(app.packageName);
        }
        return names;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
