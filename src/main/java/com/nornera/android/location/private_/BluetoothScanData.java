/*
 * Serializable batch form of SensorData: a collection of BluetoothResult entries plus one
 * timestamp. The SensorData constructor and toScanData convert each entry in turn, and JSON is
 * handled by BluetoothScanJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a {@link SensorData}.
 *
 * @hide
 */
public class BluetoothScanData implements JsonSerializable {

    Collection<BluetoothResult> results;
    long timestamp;

    public BluetoothScanData() {
    }

    public SensorData toScanData() {
        // results is null after the no-arg constructor if parsed JSON had no "bt_results".
        // Replacing it with an empty list lets the loop run and leaves the object with an empty
        // list from then on.
        if (results == null) {
            results = new ArrayList<>();
        }
        Collection<BluetoothScanResult> scanResults = new ArrayList<>();
        for (BluetoothResult r : results) {
            scanResults.add(r.toScanResult());
        }
        // Null entries are not expected here; they are only filtered in the constructor below.
        return new SensorData(scanResults, timestamp);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        BluetoothScanJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return BluetoothScanJson.toJson(this);
    }

    /**
     * Null entries in the source results are skipped, so three results with one null give a batch
     * of two.
     */
    public BluetoothScanData(SensorData scanData) {
        results = new ArrayList<>();
        for (BluetoothScanResult r : scanData.getResults()) {
            if (r != null) {
                results.add(new BluetoothResult(r));
            }
        }
        timestamp = scanData.getTimestamp();
    }

}
