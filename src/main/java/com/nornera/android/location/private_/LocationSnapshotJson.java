/*
 * Converts a LocationSnapshot to and from JSON: its Wi-Fi, location, cell and Bluetooth
 * collections, key-value pairs, source name and version, time span and batch id. Each collection
 * becomes an array whose elements serialize themselves through JsonSerializable. On read, a
 * factory makes a fresh element for each array entry and lets it parse its own object. toJson
 * iterates every collection, so each must be non-null, while fillFromJson always assigns new
 * collections, left empty when an array is missing.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationSnapshotJson {

    private static final String WIFI_SCANS = "wifi_scans";
    private static final String LOCATIONS = "locations";
    private static final String CELL_SCANS = "cell_scans";
    private static final String BLUETOOTH_SCANS = "bt_scans";
    private static final String KEY_VALUES = "key_values";
    private static final String SOURCE_NAME = "source_name";
    private static final String SOURCE_VERSION = "source_version";
    private static final String START_TIMESTAMP = "start_ts";
    private static final String END_TIMESTAMP = "end_ts";
    private static final String BATCH_ID = "batch_id";

    /**
     * A null source name, source version or batch id drops its key, since org.json put removes
     * null mappings. fillFromJson reads the missing key back as null.
     */
    public static JSONObject toJson(LocationSnapshot snapshot) throws AdException {
        try {
            return new JSONObject()
                    .put(WIFI_SCANS, toArray(snapshot.wifiScans))
                    .put(LOCATIONS, toArray(snapshot.locations))
                    .put(CELL_SCANS, toArray(snapshot.cellScans))
                    .put(BLUETOOTH_SCANS, toArray(snapshot.bluetoothScans))
                    .put(KEY_VALUES, toArray(snapshot.keyValues))
                    .put(SOURCE_NAME, snapshot.sourceName)
                    .put(SOURCE_VERSION, snapshot.sourceVersion)
                    .put(START_TIMESTAMP, snapshot.startTimestamp)
                    .put(END_TIMESTAMP, snapshot.endTimestamp)
                    .put(BATCH_ID, snapshot.batchId);
        } catch (JSONException e) {
            // Only JSONException from put is caught here; an AdException from an element's
            // parseToJSON passes straight through toArray.
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * No try block is needed: the opt getters don't throw, and fromArray wraps its own failures.
     * Fields are assigned in order, so if one collection fails to parse, the fields before it are
     * already replaced. A missing or non-numeric timestamp reads as 0 through optLong.
     */
    public static void fillFromJson(LocationSnapshot snapshot, JSONObject json) throws AdException {
        snapshot.wifiScans = fromArray(json.optJSONArray(WIFI_SCANS), RequestConfigData::new, new ArrayList<>());
        snapshot.locations = fromArray(json.optJSONArray(LOCATIONS), LocationData::new, new ArrayList<>());
        snapshot.cellScans = fromArray(json.optJSONArray(CELL_SCANS), CellScanData::new, new ArrayList<>());
        snapshot.bluetoothScans = fromArray(json.optJSONArray(BLUETOOTH_SCANS), BluetoothScanData::new, new ArrayList<>());
        // Key-value pairs go into a HashSet, so elements equal by their own equals are kept once.
        snapshot.keyValues = fromArray(json.optJSONArray(KEY_VALUES), KeyValueData::new, new HashSet<>());
        // The isNull guard makes a missing key or json null give a Java null instead of
        // optString's fallback.
        snapshot.sourceName = json.isNull(SOURCE_NAME) ? null : json.optString(SOURCE_NAME);
        snapshot.sourceVersion = json.isNull(SOURCE_VERSION) ? null : json.optString(SOURCE_VERSION);
        snapshot.startTimestamp = json.optLong(START_TIMESTAMP);
        snapshot.endTimestamp = json.optLong(END_TIMESTAMP);
        snapshot.batchId = json.isNull(BATCH_ID) ? null : json.optString(BATCH_ID);
    }

    /**
     * Elements keep the collection's iteration order.
     */
    private static JSONArray toArray(Collection<? extends JsonSerializable> items) throws AdException {
        JSONArray array = new JSONArray();
        for (JsonSerializable item : items) {
            array.put(item.parseToJSON());
        }
        return array;
    }

    /**
     * A null array returns the given collection unchanged, so a missing key yields an empty
     * collection. getJSONObject throws when an entry is not an object, for example [1], and that
     * is wrapped as AdException. The broad catch exists because Callable.call is declared to throw
     * Exception. An AdException is rethrown as is, so it isn't wrapped twice.
     */
    private static <T extends JsonSerializable, C extends Collection<T>> C fromArray(JSONArray array, Callable<T> factory, C items)
            throws AdException {
        try {
            for (int i = 0; array != null && i < array.length(); i++) {
                T item = factory.call();
                item.parseFromJSON(array.getJSONObject(i));
                items.add(item);
            }
            return items;
        } catch (AdException e) {
            throw e;
        } catch (Exception e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
