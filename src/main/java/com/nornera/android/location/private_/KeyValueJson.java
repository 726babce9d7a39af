/*
 * Writes a KeyValueData's key and value as two string entries and reads them back. Reading skips
 * missing or null keys and keeps the prior field values. JSONException is wrapped in AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json form of {@link KeyValueData}.
 */
public final class KeyValueJson {

    private static final String KEY = "key";
    private static final String VALUE = "value";

    public static JSONObject toJson(KeyValueData data) throws AdException {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY, data.key);
            json.put(VALUE, data.value);
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * getString coerces non-string values, so {"value": 5} sets value to "5".
     */
    public static void fillFromJson(KeyValueData data, JSONObject json) throws AdException {
        try {
            if (!json.isNull(KEY)) {
                data.key = json.getString(KEY);
            }
            if (!json.isNull(VALUE)) {
                data.value = json.getString(VALUE);
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
