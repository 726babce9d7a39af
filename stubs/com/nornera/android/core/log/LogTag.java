// Stand-in for the location/ads SDK core (outside code, served by no registry): log tags for android.util.Log.
package com.nornera.android.core.log;

public final class LogTag {
    private LogTag() {
    }

    /** Tag for a class: its simple name, cut to Log's 23-character limit. */
    public static String of(Class<?> type) {
        String name = type.getSimpleName();
        return name.length() > 23 ? name.substring(0, 23) : name;
    }
}
