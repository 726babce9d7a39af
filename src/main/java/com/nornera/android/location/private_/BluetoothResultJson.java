package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the Json parsing of an {@link BluetoothScanResult} using a {@link
 * BluetoothResult} delegate.
 */
public final class BluetoothResultJson {

    private static final String MAC_ADDRESS = "mac_address";
    private static final String SERVICE_UUID = "uuid";
    private static final String RSSI = "rssi";
    private static final String NAME = "name";
    private static final String MAJOR = "major";
    private static final String MINOR = "minor";


    /**
     * Returns a json object representing the Bluetooth Result provided
     *
     * @param result The result data used to create the Json
     * @return The json
     * @throws AdException If any unexpected error occurs
     */
    public static JSONObject toJson(BluetoothResult result)
            throws AdException {
        try {
            JSONObject json = new JSONObject();
            json.put(MAC_ADDRESS, result.macAddress);
            json.put(RSSI, result.rssi);
            json.put(NAME, result.name);
            json.put(SERVICE_UUID, result.uuid);
            json.put(MAJOR, result.major);
            json.put(MINOR, result.minor);
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Populates the given result using json provided
     *
     * @param result The result
     * @param json   The json
     * @throws AdException If any unexpected error occurs
     */
    public static void fillFromJson(BluetoothResult result, JSONObject json)
            throws AdException {

        try {
            if (!json.isNull(MAC_ADDRESS)) {
                result.macAddress = json.getString(MAC_ADDRESS);
            }

            if (!json.isNull(RSSI)) {
                result.rssi = json.getInt(RSSI);
            }

            if (!json.isNull(NAME)) {
                result.name = json.getString(NAME);
            }

            if (!json.isNull(SERVICE_UUID)) {
                result.uuid = json.getString(SERVICE_UUID);
            }

            if (!json.isNull(MAJOR)) {
                result.major = json.getInt(MAJOR);
            }

            if (!json.isNull(MINOR)) {
                result.minor = json.getInt(MINOR);
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }


    }

}
