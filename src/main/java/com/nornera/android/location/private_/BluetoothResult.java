/*
 * Mutable, JSON-serializable copy of a BluetoothScanResult. The copy constructor and toScanResult
 * move data between the two types, and BluetoothResultJson writes and reads the fields for JSON.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a {@link BluetoothScanResult}.
 *
 * @hide
 */
public class BluetoothResult implements JsonSerializable {

    /**
     * Package-private so BluetoothResultJson can set the fields directly while parsing.
     */
    String macAddress;
    int rssi;
    String name;
    String uuid;
    /**
     * Boxed so a missing major or minor can stay null; rssi is a primitive and defaults to 0
     * instead.
     */
    Integer major;
    Integer minor;

    /**
     * Used before parseFromJSON, which fills the fields in place.
     */
    public BluetoothResult() {
    }

    /**
     * Passes every field, nulls included, through the BluetoothScanResult builder.
     */
    public BluetoothScanResult toScanResult() {
        return new BluetoothScanResult.Builder()
                .setMacAddress(macAddress)
                .setRssi(rssi)
                .setName(name)
                .setUuid(uuid)
                .setMajor(major)
                .setMinor(minor)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        BluetoothResultJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return BluetoothResultJson.toJson(this);
    }

    /**
     * Reads each getter once, so the copy reflects the result at construction time.
     */
    public BluetoothResult(BluetoothScanResult result) {
        macAddress = result.getMacAddress();
        rssi = result.getRssi();
        name = result.getName();
        uuid = result.getUuid();
        major = result.getMajor();
        minor = result.getMinor();
    }

}
