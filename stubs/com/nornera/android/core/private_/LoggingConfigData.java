// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored form of an AnalyticsConfig (JSON "ttl" in ms, "events":
// {name: priority}).
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoggingConfigData implements JsonSerializable {
    long ttl = AnalyticsConfig.DEFAULT_TTL;
    final Map<String, Integer> priorities = new HashMap<>();

    public LoggingConfigData() {
    }

    public LoggingConfigData(AnalyticsConfig config) {
        ttl = config.getTtl();
        for (Map.Entry<String, EventConfig> entry : config.getEventConfigs().entrySet()) {
            priorities.put(entry.getKey(), entry.getValue().getPriority());
        }
    }

    public void clear() {
        ttl = AnalyticsConfig.DEFAULT_TTL;
        priorities.clear();
    }

    public AnalyticsConfig toModel() {
        Map<String, EventConfig> events = new HashMap<>();
        for (Map.Entry<String, Integer> entry : priorities.entrySet()) {
            events.put(entry.getKey(), new EventConfig.Builder().setPriority(entry.getValue()).build());
        }
        return new AnalyticsConfig(ttl, events);
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        ttl = json.optLong("ttl", AnalyticsConfig.DEFAULT_TTL);
        priorities.clear();
        JSONObject events = json.optJSONObject("events");
        if (events != null) {
            for (Iterator<String> keys = events.keys(); keys.hasNext(); ) {
                String key = keys.next();
                priorities.put(key, events.optInt(key));
            }
        }
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("ttl", ttl).put("events", new JSONObject(priorities));
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
