// Stand-in for the location/ads SDK core (outside code, served by no registry): writes a locale into a request's JSON
// as its language tag.
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public final class LocaleJSONWriter {
    private LocaleJSONWriter() {
    }

    public static void write(Locale locale, JSONObject json) throws JSONException {
        json.put("locale", LocaleUtils.format(locale));
    }
}
