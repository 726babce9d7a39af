// Stand-in for the location SDK (outside code, served by no registry): the stored form of BeaconSettings (JSON "enabled", "scan_interval" in ms).
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BleConfig implements JsonSerializable {
    boolean enabled;
    long scanInterval;

    public BleConfig() {
    }

    public BleConfig(BeaconSettings settings) {
        if (settings != null) {
            enabled = settings.isEnabled();
            scanInterval = settings.getScanInterval();
        }
    }

    public BeaconSettings build() {
        return new BeaconSettings(enabled, scanInterval);
    }

    public void clear() {
        enabled = false;
        scanInterval = 0L;
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        enabled = json.optBoolean("enabled");
        scanInterval = json.optLong("scan_interval");
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("enabled", enabled).put("scan_interval", scanInterval);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
