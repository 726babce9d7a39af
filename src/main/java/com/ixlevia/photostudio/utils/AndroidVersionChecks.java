package com.ixlevia.photostudio.utils;

import android.os.Build;

/**
 * Which platform features the running Android version offers.
 */
public class AndroidVersionChecks {

    public static boolean isJellyBeanMr1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** Activity.isDestroyed() exists from API 17. */
    public static boolean isDestroyedAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** Layout direction support exists from API 17. */
    public static boolean isRtlSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Context.getExternalFilesDirs() exists from API 19. */
    public static boolean canUseExternalFilesDirs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Document uris that can be handed on as they are exist from API 19. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Paint.setLetterSpacing() exists from API 21. */
    public static boolean supportsLetterSpacing() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Hardware-accelerated views exist from API 11. */
    public static boolean isHardwareAccelerationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAndroid10OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** From Android 10 reading storage needs only the read permission (scoped storage). */
    public static boolean useReadPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * From Android 10 volume paths can't be probed through File, so every mounted volume is
     * taken as readable.
     */
    public static boolean canReadAllVolumes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The public Downloads folder can be listed through File only before Android 10. */
    public static boolean canSearchDownloadsFolder() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
