// Stand-in for the location/ads SDK core (outside code, served by no registry): argument and value checks.
package com.nornera.android.core.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;
import android.os.Looper;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.SdkVersionException;

import java.io.File;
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

    /** True on Android 9 (API 28) and above. */
    public static boolean isAboveOrEqualsAndroid28() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** An http or https URL with a host. */
    public static boolean isValidHttpUrl(String url) {
        return (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) && Uri.parse(url).getHost() != null;
    }

    /** True on Android 8.0 (API 26) and above. */
    public static boolean isAboveOrEqualsAndroid26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** True on Android 4.3 (API 18) and above. */
    public static boolean isAboveOrEqualsToAndroid18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** True on Android 5.0 (API 21) and above. */
    public static boolean isAboveOrEqualsToAndroid21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Throws when a required value is missing, naming it. */
    public static void notNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /** True on Android 6.0 (API 23) and above. */
    public static boolean isAboveOrEqualsAndroid23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The stand-in takes Android 4.1 (API 16) as the SDK's lowest version. */
    public static void sdkVersion() throws SdkVersionException {
        if (!isValidSDKVersion()) {
            throw new SdkVersionException("The SDK needs Android 4.1 (API 16) or above; this device runs API " + Build.VERSION.SDK_INT);
        }
    }

    public static boolean isValidSDKVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** A client id (the app's key) is registered when one is stored. */
    public static boolean clientId(String clientId) {
        return !isNullOrEmpty(clientId);
    }

    /** True when the app's manifest declares the receiver for the action. */
    public static boolean isReceiverRegistered(Context context, Class<?> receiver, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (info.activityInfo != null && receiver.getName().equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

    /** The SDK reaches its servers: without the INTERNET permission in the manifest it can't, which is logged. */
    public static void manifest(Context context) {
        if (!isPermissionEnabled(context, Manifest.permission.INTERNET)) {
            DevLogger.e("Missing required permission: " + Manifest.permission.INTERNET + ". Add it to your AndroidManifest file");
        }
    }

    /** Activity recognition needs Google Play services' location library on the class path; its absence is logged. */
    public static void libraryDependencies() {
        try {
            Class.forName("com.google.android.gms.location.ActivityRecognition");
        } catch (ClassNotFoundException e) {
            DevLogger.w("Missing optional library: com.google.android.gms:play-services-location. Activity recognition stays off");
        }
    }

    /** "emulator" or "rooted" when the device is one, else null. */
    public static String checkDeviceIrregularity() {
        if (Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            return "emulator";
        }
        for (String path : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return "rooted";
            }
        }
        return null;
    }
}
