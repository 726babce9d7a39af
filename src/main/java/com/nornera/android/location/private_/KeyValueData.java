/*
 * Mutable, JSON-serializable form of one KeyValuePair. The pair constructor copies key and value,
 * toKeyValue rebuilds a pair, and KeyValueJson handles JSON. A static helper also exposes a pair
 * as a two-entry map.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a {@link KeyValuePair}.
 *
 * @hide
 */
public class KeyValueData implements JsonSerializable {

    String key;
    String value;

    public KeyValueData() {
    }

    /**
     * Returns null unless both halves are present, so a parsed entry missing its key or value
     * yields no pair. Callers must check for null.
     */
    public KeyValuePair toKeyValue() {
        if (key != null && value != null) {
            return new KeyValuePair(key, value);
        } else {
            return null;
        }
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        KeyValueJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return KeyValueJson.toJson(this);
    }

    public KeyValueData(KeyValuePair pair) {
        key = pair.getKey();
        value = pair.getValue();
    }

    /**
     * Static and independent of any instance: it always yields a map with exactly the entries
     * "key" and "value", whose values may be null if the pair's are.
     */
    public static Map<String, Serializable> toMap(KeyValuePair pair) {
        Map<String, Serializable> map = new HashMap<>();
        map.put("key", pair.getKey());
        map.put("value", pair.getValue());
        return map;
    }

}
