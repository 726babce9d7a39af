package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the Json parsing of an {@link BluetoothScanData} using a
 * {@link BluetoothResult} delegate.
 */
public final class BluetoothScanJson {

    private static final String BT_RESULTS = "bt_results";
    private static final String TIMESTAMP = "bt_ts";

    /**
     * Returns a json object representing the Bluetooth scan provided
     *
     * @param batch The Bluetooth scan used to create the Json
     * @return The json
     * @throws AdException If any unexpected error occurs
     */
    public static JSONObject toJson(BluetoothScanData batch)
            throws AdException {
        try {
            JSONObject json = new JSONObject();
            if (batch.results != null) {
                JSONArray array = new JSONArray();
                for (BluetoothResult r : batch.results) {
                    if (r != null) {
                        array.put(r.parseToJSON());
                    }
                }
                json.put(BT_RESULTS, array);
            }
            json.put(TIMESTAMP, batch.timestamp);
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Populates the given Bluetooth scan using json provided
     *
     * @param batch The Bluetooth scan
     * @param json  The json
     * @throws AdException If any unexpected error occurs
     */
    public static void fillFromJson(BluetoothScanData batch, JSONObject json)
            throws AdException {
        try {
            if (!json.isNull(BT_RESULTS)) {
                batch.results = new Vector<>();
                JSONArray array = json.optJSONArray(BT_RESULTS);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        BluetoothResult result = new BluetoothResult();
                        result.parseFromJSON(array.getJSONObject(i));
                        batch.results.add(result);
                    }
                }
            }
            if (!json.isNull(TIMESTAMP)) {
                batch.timestamp = json.getLong(TIMESTAMP);
            }
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
