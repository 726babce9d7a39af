// Stand-in for the location/ads SDK core (outside code, served by no registry): reads a JSON object of strings into a map.
package com.nornera.android.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public final class DefaultTextureSource {
    private DefaultTextureSource() {
    }

    public static HashMap<String, String> toStringMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
