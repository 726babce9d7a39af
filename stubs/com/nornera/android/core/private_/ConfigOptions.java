// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored form of AdsSettings (JSON "request_timeout").
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigOptions implements JsonSerializable {
    long requestTimeout = AdsSettings.DEFAULT_REQUEST_TIMEOUT;

    public ConfigOptions() {
    }

    public ConfigOptions(AdsSettings settings) {
        if (settings != null) {
            requestTimeout = settings.getRequestTimeout();
        }
    }

    public AdsSettings toModel() {
        return new AdsSettings(requestTimeout);
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        requestTimeout = json.optLong("request_timeout", AdsSettings.DEFAULT_REQUEST_TIMEOUT);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("request_timeout", requestTimeout);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
