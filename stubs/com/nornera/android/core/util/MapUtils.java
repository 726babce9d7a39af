// Stand-in for the location/ads SDK core (outside code, served by no registry): helpers for the SDK's event maps.
package com.nornera.android.core.util;

import java.io.Serializable;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    public static void put(Map<String, Serializable> map, String key, Serializable value) {
        map.put(key, value);
    }

    public static void putIfNotNull(Map<String, Serializable> map, String key, Serializable value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
