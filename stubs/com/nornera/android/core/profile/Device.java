// Stand-in for the location/ads SDK core (outside code, served by no registry): what the device holds (the installed apps' package names, whether an app takes an intent).
package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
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

    public static boolean canHandleIntentForUri(Context context, String uri) {
        return canHandleIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** Only browsers (apps that take any web page) take the URI. */
    public static boolean canHandleIntentForUriOnlyOnBrowserApp(Context context, String uri) {
        PackageManager packages = context.getPackageManager();
        Set<String> browsers = new HashSet<>();
        for (ResolveInfo info : packages.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        List<ResolveInfo> handlers = packages.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0);
        for (ResolveInfo info : handlers) {
            if (!browsers.contains(info.activityInfo.packageName)) {
                return false;
            }
        }
        return !handlers.isEmpty();
    }
}
