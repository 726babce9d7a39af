package com.nornera.android.ads.util;

/**
 * Checks on the HTML markup of display ads.
 */
public final class MarkupUtils
{
    private MarkupUtils()
    {
    }

    /** Markup is valid when it has some non-blank text. */
    public static boolean isValidMarkup(String markup)
    {
        return markup != null && markup.trim().length() > 0;
    }
}
