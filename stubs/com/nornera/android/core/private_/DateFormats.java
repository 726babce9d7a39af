// Stand-in for the location/ads SDK core (outside code, served by no registry): the date format of the SDK's ad data (ISO 8601 with offset).
package com.nornera.android.core.private_;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats {
    private DateFormats() {
    }

    /** A new format each call (SimpleDateFormat is not thread-safe). */
    public static DateFormat getDefault() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }
}
