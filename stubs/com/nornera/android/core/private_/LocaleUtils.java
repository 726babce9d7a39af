// Stand-in for the location/ads SDK core (outside code, served by no registry): a locale to and from its language tag.
package com.nornera.android.core.private_;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static Locale parse(String tag) {
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    public static String format(Locale locale) {
        return locale == null ? null : locale.toLanguageTag();
    }
}
