/*
 * Serializable form of a whole LocationRequest: lists of wifi, location, cell and Bluetooth scans,
 * a set of key-value entries, source name and version, a start and end timestamp, and a batch id.
 * The request constructor wraps each element in its serializable type, and toLocationRequest
 * unwraps them back through a LocationRequest.Builder. The JSON constructor and parseFromJSON fill
 * fields through LocationSnapshotJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a LocationRequest.
 *
 * @hide
 */
public class LocationSnapshot implements JsonSerializable {

    /**
     * Despite the name, wifiScans holds RequestConfigData entries, which convert to RequestConfig.
     */
    List<RequestConfigData> wifiScans;
    List<LocationData> locations;
    List<CellScanData> cellScans;
    List<BluetoothScanData> bluetoothScans;
    /**
     * KeyValueData does not override equals or hashCode, so this set compares entries by identity.
     * Two entries with the same key and value can both be stored.
     */
    Set<KeyValueData> keyValues;
    String sourceName;
    String sourceVersion;
    long startTimestamp;
    long endTimestamp;
    String batchId;

    /**
     * All collections start empty and non-null, so toLocationRequest can loop over them even when
     * parsed JSON left some untouched.
     */
    public LocationSnapshot() {
        wifiScans = new ArrayList<>();
        locations = new ArrayList<>();
        cellScans = new ArrayList<>();
        bluetoothScans = new ArrayList<>();
        keyValues = new HashSet<>();
    }

    /**
     * Converts each element in order. Key-value entries whose toKeyValue is null are dropped, so
     * an entry missing its value does not reach the request.
     */
    public LocationRequest toLocationRequest() {
        List<RequestConfig> rScans = new ArrayList<>();
        List<LocationData2> rLocations = new ArrayList<>();
        List<CellData2> rCellScans = new ArrayList<>();
        List<SensorData> rBluetoothScans = new ArrayList<>();
        Set<KeyValuePair> rKeys = new HashSet<>();
        for (RequestConfigData s : wifiScans) {
            rScans.add(s.toRequestConfig());
        }
        for (LocationData s : locations) {
            rLocations.add(s.toLocation());
        }
        for (CellScanData s : cellScans) {
            rCellScans.add(s.toCellScan());
        }
        for (BluetoothScanData s : bluetoothScans) {
            rBluetoothScans.add(s.toScanData());
        }
        for (KeyValueData s : keyValues) {
            KeyValuePair pair = s.toKeyValue();
            if (pair != null) {
                rKeys.add(pair);
            }
        }
        return new LocationRequest.Builder()
                .setWifiScans(rScans)
                .setLocations(rLocations)
                .setCellScans(rCellScans)
                .setBluetoothScans(rBluetoothScans)
                .setKeyValues(rKeys)
                .setStartTimestamp(startTimestamp)
                .setEndTimestamp(endTimestamp)
                .setSourceName(sourceName)
                .setSourceVersion(sourceVersion)
                .setBatchId(batchId)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        LocationSnapshotJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return LocationSnapshotJson.toJson(this);
    }

    public LocationSnapshot(JSONObject json) throws AdException {
        // Calling this() first creates the empty collections that parseFromJSON then fills or
        // replaces.
        this();
        parseFromJSON(json);
    }

    /**
     * This constructor does not call this(); every collection is built in full from the request
     * and assigned at the end. A null element in any of the request's lists would throw while
     * being wrapped, since none of these loops filter nulls.
     */
    public LocationSnapshot(LocationRequest request) {
        List<RequestConfigData> tempScans = new ArrayList<>();
        List<LocationData> tempLocations = new ArrayList<>();
        List<CellScanData> tempCellScans = new ArrayList<>();
        List<BluetoothScanData> tempBluetoothScans = new ArrayList<>();
        Set<KeyValueData> tempKeys = new HashSet<>();
        for (RequestConfig scan : request.getWifiScans()) {
            tempScans.add(new RequestConfigData(scan));
        }
        for (LocationData2 location : request.getLocations()) {
            tempLocations.add(new LocationData(location));
        }
        for (CellData2 cellData : request.getCellScans()) {
            tempCellScans.add(new CellScanData(cellData));
        }
        for (SensorData btScan : request.getBluetoothScans()) {
            tempBluetoothScans.add(new BluetoothScanData(btScan));
        }
        for (KeyValuePair key : request.getKeyValues()) {
            tempKeys.add(new KeyValueData(key));
        }
        wifiScans = tempScans;
        locations = tempLocations;
        cellScans = tempCellScans;
        bluetoothScans = tempBluetoothScans;
        keyValues = tempKeys;
        sourceName = request.getSourceName();
        sourceVersion = request.getSourceVersion();
        startTimestamp = request.getStartTimestamp();
        endTimestamp = request.getEndTimestamp();
        batchId = request.getBatchId();
    }
}
