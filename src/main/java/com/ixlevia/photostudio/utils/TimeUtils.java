package com.ixlevia.photostudio.utils;

/**
 * Elapsed-time checks against a stored System.currentTimeMillis() value.
 */
public class TimeUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * True when at least intervalMillis have passed since lastTime, or when lastTime lies in the
     * future (the clock was set back).
     */
    public static boolean isIntervalPassed(long lastTime, long intervalMillis) {
        long now = System.currentTimeMillis();
        return now < lastTime || now - lastTime >= intervalMillis;
    }

    public static boolean isDayPassed(long lastTime) {
        return isIntervalPassed(lastTime, DAY_MILLIS);
    }
}
