// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored form of a ReloadPolicy (JSON "interval", "failure_interval").
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class ReloadPolicyConfig implements JsonSerializable {
    Long interval;
    Long failureInterval;

    public ReloadPolicyConfig() {
    }

    public ReloadPolicyConfig(ReloadPolicy policy) {
        if (policy != null) {
            interval = policy.getInterval();
            failureInterval = policy.getFailureInterval();
        }
    }

    public ReloadPolicy build() {
        return new ReloadPolicy(interval != null ? interval : ReloadPolicy.DEFAULT_INTERVAL,
                failureInterval != null ? failureInterval : ReloadPolicy.DEFAULT_FAILURE_INTERVAL);
    }

    public ReloadPolicy toModel() {
        return build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        interval = json.has("interval") ? json.optLong("interval") : null;
        failureInterval = json.has("failure_interval") ? json.optLong("failure_interval") : null;
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().putOpt("interval", interval).putOpt("failure_interval", failureInterval);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
