/*
 * A mutable, JSON-serializable copy of a Wi-Fi scan. It is built from a RequestConfig or parsed
 * from JSON, and is turned back into a RequestConfig or written out as an array of bssid/level
 * objects plus a timestamp.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a {@link RequestConfig} (a Wi-Fi scan).
 */
public class RequestConfigData implements JsonSerializable {

    private static final String ACCESS_POINTS = "wifi_aps";
    private static final String BSSID = "bssid";
    private static final String LEVEL = "level";
    private static final String TIMESTAMP = "wifi_ts";

    /**
     * Insertion order is kept, so the written array lists access points in the order they were
     * added. A repeated BSSID keeps only its last level.
     */
    Map<String, Integer> accessPoints = new LinkedHashMap<>();
    long timestamp;

    public RequestConfigData() {
    }

    public RequestConfigData(RequestConfig scan) {
        accessPoints.putAll(scan.getAccessPoints());
        timestamp = scan.getTimestamp();
    }

    public RequestConfig toRequestConfig() {
        // Hands out a fresh map, so later changes to this object do not reach the returned scan.
        return new RequestConfig(new LinkedHashMap<>(accessPoints), timestamp);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        try {
            // Cleared first so that parsing replaces the access points instead of merging with
            // earlier ones.
            accessPoints.clear();
            // A missing or non-array "wifi_aps" yields an empty map rather than an error, and a
            // missing "wifi_ts" reads 0. A missing bssid or level throws, and the error is
            // rethrown as AdException.
            JSONArray array = json.optJSONArray(ACCESS_POINTS);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject ap = array.getJSONObject(i);
                accessPoints.put(ap.getString(BSSID), ap.getInt(LEVEL));
            }
            timestamp = json.optLong(TIMESTAMP);
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, Integer> ap : accessPoints.entrySet()) {
                array.put(new JSONObject().put(BSSID, ap.getKey()).put(LEVEL, ap.getValue()));
            }
            return new JSONObject().put(ACCESS_POINTS, array).put(TIMESTAMP, timestamp);
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
