package com.ixlevia.photostudio.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Build-time switches and fixed value tables. Every switch is off and final: debug output,
 * debug drawing, pack decryption and the purchase shortcuts (enabled, isEnabled, IS_PREMIUM,
 * unlockAll) stay off in this build.
 */
public class DebugFlags {

    public static final boolean DEBUG = false;
    public static final boolean ENABLED = false;
    public static final boolean enabled = false;
    public static final boolean isEnabled = false;
    public static final boolean isDebugEnabled = false;
    public static final boolean debug = false;
    public static final boolean debugLocks = false;
    public static final boolean DECRYPT_PACKS = false;
    public static final boolean IS_PREMIUM = false;
    public static final boolean unlockAll = false;
    public static final boolean useStudioSource = false;
    public static final boolean forceVideoPath = false;

    /** Blur radii of the blur slider; the last one is the strongest and maps to radius 25. */
    public static final float[] radii = {1f, 2f, 3f, 4f, 6f, 8f, 10f, 12f, 14f, 17f, 20f};

    /** Blur levels of the blurred background, weakest first. */
    public static final float[] blurLevels = {5f, 10f, 15f, 20f};

    /** JPEG quality per OUTPUT_QUALITY setting index (default index 2). */
    public static final int[] qualityValues = {70, 80, 90, 100};

    /** Slider value shown per step of progress -50..50 (11 entries), by operation. */
    public static final float[] displayValuesOp103 = radii;
    public static final float[] displayValuesOp101 = {0f, 10f, 20f, 30f, 40f, 50f, 60f, 70f, 80f, 90f, 100f};
    public static final float[] displayValuesOp13 = {-100f, -80f, -60f, -40f, -20f, 0f, 20f, 40f, 60f, 80f, 100f};
    public static final float[] displayValuesOp15 = {0f, 5f, 10f, 15f, 20f, 25f, 30f, 35f, 40f, 45f, 50f};

    /** Value of the text background thickness at slider progress 50. */
    public static final float baseValue = 1f;

    /** Minutes and seconds of a duration in milliseconds. */
    public static final SimpleDateFormat TIME_FORMAT = createTimeFormat();

    /** ISO codes of the countries where ads are shown; none are listed. */
    public static final String[] countryCodes = {};

    private static SimpleDateFormat createTimeFormat() {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
