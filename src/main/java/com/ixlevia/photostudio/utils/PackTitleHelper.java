package com.ixlevia.photostudio.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text helpers for pack, category and tag titles (resource strings are lower case), and the hex
 * form of a digest for file names.
 */
public final class PackTitleHelper {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private PackTitleHelper() {
    }

    /**
     * "party" gives "Party"; null and "" are returned as they are.
     */
    public static String capitalizeFirst(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * A title as shown in lists: trimmed, first letter in upper case.
     */
    public static String formatTitle(String title) {
        return title == null ? null : capitalizeFirst(title.trim());
    }

    /**
     * The shown name of a pack; a pack without a title shows an empty name.
     */
    public static String getTitle(String packTitle) {
        return packTitle == null ? "" : formatTitle(packTitle);
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
