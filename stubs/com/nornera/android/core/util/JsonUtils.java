// Stand-in for the location/ads SDK core (outside code, served by no registry): JSON helpers.
package com.nornera.android.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** Copies every key of source into destination, replacing what it holds under the same key. */
    public static void merge(JSONObject source, JSONObject destination) {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                destination.put(key, source.get(key));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
