/*
 * Writes a GpsFixData's coordinates, altitude and accuracies to a JSONObject and reads them back,
 * wrapping JSONException in AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json form of {@link GpsFixData}.
 */
public final class GpsFixJson {

    public static JSONObject toJson(GpsFixData data) throws AdException {
        try {
            JSONObject json = new JSONObject();
            // A NaN or infinite coordinate makes put throw, which comes back as AdException.
            json.put("latitude", data.latitude);
            json.put("longitude", data.longitude);
            // If altitude or an accuracy is a null reference, put removes the key instead of
            // writing null. fillFromJson then skips that key.
            json.put("altitude", data.altitude);
            json.put("bearing_accuracy", data.bearingAccuracy);
            json.put("speed_accuracy", data.speedAccuracy);
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Reads only keys that are present and not json null, so missing ones keep the target's
     * values. Accuracies are narrowed from double to float; for example, 1.1 becomes the nearest
     * float.
     */
    public static void fillFromJson(GpsFixData data, JSONObject json) throws AdException {
        try {
            if (!json.isNull("latitude")) {
                data.latitude = json.getDouble("latitude");
            }
            if (!json.isNull("longitude")) {
                data.longitude = json.getDouble("longitude");
            }
            if (!json.isNull("altitude")) {
                data.altitude = json.getDouble("altitude");
            }
            if (!json.isNull("bearing_accuracy")) {
                data.bearingAccuracy = (float) json.getDouble("bearing_accuracy");
            }
            if (!json.isNull("speed_accuracy")) {
                data.speedAccuracy = (float) json.getDouble("speed_accuracy");
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
