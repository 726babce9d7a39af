/*
 * Converts a LocationData to and from a JSON object, nesting the GPS fix and address as
 * sub-objects through their own parseToJSON and parseFromJSON. Scalars go under short keys such as
 * "gps_acc" and "gps_ts". Reading copies only keys that are present and non-null, and any
 * JSONException is wrapped in an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the Json parsing of an {@link LocationData} using a
 * {@link GpsFixData} delegate.
 */
public final class LocationJson {

    private static final String GPS_FIX = "gps_fix";
    private static final String GPS_ACCURACY = "gps_acc";
    private static final String BEARING_ACCURACY = "bearing_acc";
    private static final String VERTICAL_ACCURACY = "vertical_acc";
    private static final String SPEED_ACCURACY = "speed_acc";
    private static final String TIMESTAMP = "gps_ts";
    private static final String ADDRESS = "address";
    private static final String MOCK_LOCATION = "mock_location";


    /**
     * Returns a json object representing the location provided
     *
     * @param snapshot The location used to create the Json
     * @return The json
     * @throws AdException If any unexpected error occurs
     */
    public static JSONObject toJson(LocationData snapshot)
            throws AdException {
        try {
            JSONObject json = new JSONObject();
            // The fix and the address are added only when present, so a location without them has
            // no "gps_fix" or "address" key.
            if (snapshot.gpsFix != null) {
                json.put(GPS_FIX, snapshot.gpsFix.parseToJSON());
            }
            json.put(GPS_ACCURACY, snapshot.gpsAccuracy);
            // A null boxed accuracy makes org.json drop the key, so absent accuracies are left out
            // rather than written as null.
            json.put(VERTICAL_ACCURACY, snapshot.verticalAccuracy);
            json.put(BEARING_ACCURACY, snapshot.bearingAccuracy);
            json.put(SPEED_ACCURACY, snapshot.speedAccuracy);
            json.put(TIMESTAMP, snapshot.timestamp);
            if (snapshot.address != null) {
                json.put(ADDRESS, snapshot.address.parseToJSON());
            }
            json.put(MOCK_LOCATION, snapshot.mockLocation);
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Populates the given location using json provided
     *
     * @param location The location
     * @param json     The json
     * @throws AdException If any unexpected error occurs
     */
    public static void fillFromJson(LocationData location, JSONObject json)
            throws AdException {
        try {
            if (!json.isNull(GPS_FIX)) {
                // A new GpsFixData replaces any existing fix before it is filled from the nested
                // object. A "gps_fix" value that is not an object makes getJSONObject throw, which
                // is wrapped below.
                location.gpsFix = new GpsFixData();
                location.gpsFix.parseFromJSON(json.getJSONObject(GPS_FIX));
            }
            if (!json.isNull(GPS_ACCURACY)) {
                // JSON numbers are read as double and narrowed to float, so 4.25 becomes 4.25f. A
                // value outside float range becomes infinity.
                location.gpsAccuracy = (float) json.getDouble(GPS_ACCURACY);
            }
            if (!json.isNull(VERTICAL_ACCURACY)) {
                location.verticalAccuracy = (float) json.getDouble(VERTICAL_ACCURACY);
            }
            if (!json.isNull(BEARING_ACCURACY)) {
                location.bearingAccuracy = (float) json.getDouble(BEARING_ACCURACY);
            }
            if (!json.isNull(SPEED_ACCURACY)) {
                location.speedAccuracy = (float) json.getDouble(SPEED_ACCURACY);
            }
            if (!json.isNull(TIMESTAMP)) {
                location.timestamp = json.getLong(TIMESTAMP);
            }
            if (!json.isNull(ADDRESS)) {
                // Same pattern as the fix: a new SerializableAddressData replaces any earlier one
                // before the nested object fills it.
                location.address = new SerializableAddressData();
                location.address.parseFromJSON(json.getJSONObject(ADDRESS));
            }
            if (!json.isNull(MOCK_LOCATION)) {
                location.mockLocation = json.getBoolean(MOCK_LOCATION);
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
