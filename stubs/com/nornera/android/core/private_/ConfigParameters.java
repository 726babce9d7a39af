// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored form of PrivacyFlags (JSON "restricted").
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParameters implements JsonSerializable {
    boolean restricted;

    public ConfigParameters() {
    }

    public ConfigParameters(PrivacyFlags flags) {
        restricted = flags != null && flags.isActive();
    }

    public PrivacyFlags toModel() {
        return new PrivacyFlags(restricted);
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        restricted = json.optBoolean("restricted");
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("restricted", restricted);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
