// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored form of a RetryPolicy (JSON "enabled", true when absent).
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryPolicyConfig implements JsonSerializable {
    boolean enabled = true;

    public RetryPolicyConfig() {
    }

    public RetryPolicyConfig(RetryPolicy policy) {
        enabled = policy == null || policy.isEnabled();
    }

    public RetryPolicy build() {
        return new RetryPolicy(enabled);
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        enabled = json.optBoolean("enabled", true);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("enabled", enabled);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
