// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored form of a BatchPolicy (JSON "interval" in ms, "max_items").
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class BatchPolicyConfig implements JsonSerializable {
    long interval = TimeUnit.HOURS.toMillis(1);
    int maxItems = 100;

    public BatchPolicyConfig() {
    }

    public BatchPolicyConfig(BatchPolicy policy) {
        if (policy != null) {
            interval = policy.getInterval();
            maxItems = policy.getDataSettings();
        }
    }

    public BatchPolicy build() {
        return new BatchPolicy(interval, maxItems);
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        interval = json.optLong("interval", interval);
        maxItems = json.optInt("max_items", maxItems);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("interval", interval).put("max_items", maxItems);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
