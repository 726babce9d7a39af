// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored location config's common part: server time, retry, batch and
// reload policies, kept as JSON in the app's preferences under the subclass's unique name and read back when built.
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PersistedConfig implements JsonSerializable {
    private static final String PREFERENCES = "com.nornera.android.core.config";

    protected TimeConfig metadata;
    protected RetryPolicyConfig retryPolicyConfig;
    protected BatchPolicyConfig batchPolicyConfig;
    protected ReloadPolicyConfig reloadPolicyConfig;
    public long updatedAt;

    protected PersistedConfig(Context context, int version) {
        resetToDefaults();
        load(context, getUniqueName(), this);
    }

    public abstract String getUniqueName();

    public synchronized boolean save(Context context) {
        return store(context, getUniqueName(), this);
    }

    public void clear(Context context) {
        remove(context, getUniqueName());
        resetToDefaults();
    }

    public void resetToDefaults() {
        metadata = new TimeConfig(0L, TimeConfig.DEFAULT_SETTINGS_TIMEOUT);
        retryPolicyConfig = new RetryPolicyConfig();
        batchPolicyConfig = new BatchPolicyConfig();
        reloadPolicyConfig = new ReloadPolicyConfig();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        metadata = TimeConfig.fromJson(json.optJSONObject("time"), metadata);
        read(json, "retry", retryPolicyConfig);
        read(json, "batch", batchPolicyConfig);
        read(json, "reload", reloadPolicyConfig);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        JSONObject json = new JSONObject();
        write(json, "time", metadata);
        write(json, "retry", retryPolicyConfig);
        write(json, "batch", batchPolicyConfig);
        write(json, "reload", reloadPolicyConfig);
        return json;
    }

    /** Parses json's object under key into section, when there is one. */
    static void read(JSONObject json, String key, JsonSerializable section) throws AdException {
        JSONObject value = json.optJSONObject(key);
        if (value != null) {
            section.parseFromJSON(value);
        }
    }

    static void write(JSONObject json, String key, Object section) throws AdException {
        try {
            json.put(key, section instanceof JsonSerializable ? ((JsonSerializable) section).parseToJSON()
                    : section instanceof TimeConfig ? ((TimeConfig) section).toJson() : null);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }

    /** Reads the stored JSON of name into config; false when none is stored or it does not parse. */
    static boolean load(Context context, String name, JsonSerializable config) {
        String stored = preferences(context).getString(name, null);
        if (stored == null) {
            return false;
        }
        try {
            config.parseFromJSON(new JSONObject(stored));
            return true;
        } catch (JSONException | AdException e) {
            Log.w(name, "Stored config dropped: " + e);
            return false;
        }
    }

    static boolean store(Context context, String name, JsonSerializable config) {
        try {
            return preferences(context).edit().putString(name, config.parseToJSON().toString()).commit();
        } catch (AdException e) {
            Log.w(name, "Config not stored: " + e);
            return false;
        }
    }

    static void remove(Context context, String name) {
        preferences(context).edit().remove(name).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
