// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored ads config: server time, reload section, options and privacy
// parameters, kept as JSON in the app's preferences under the subclass's unique name and read back when built.
package com.nornera.android.core.private_;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfig implements JsonSerializable {
    protected TimeConfig settings;
    protected ConfigSection section;
    protected ConfigOptions options;
    protected ConfigParameters parameters;
    public long lastUpdated;

    protected BaseConfig(Context context, int version) {
        if (!PersistedConfig.load(context, getUniqueName(), this)) {
            reset();
        }
    }

    public abstract String getUniqueName();

    public synchronized boolean save(Context context) {
        return PersistedConfig.store(context, getUniqueName(), this);
    }

    public void clear(Context context) {
        PersistedConfig.remove(context, getUniqueName());
        reset();
    }

    /** Back to no server time and default sections. */
    public void reset() {
        settings = new TimeConfig(0L, TimeConfig.DEFAULT_SETTINGS_TIMEOUT);
        section = new ConfigSection();
        options = new ConfigOptions();
        parameters = new ConfigParameters();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        try {
            if (!json.isNull("time")) settings = TimeConfig.fromJson(json.getJSONObject("time"));
            if (!json.isNull("reload")) (section = new ConfigSection()).parseFromJSON(json.getJSONObject("reload"));
            if (!json.isNull("options")) (options = new ConfigOptions()).parseFromJSON(json.getJSONObject("options"));
            if (!json.isNull("privacy")) (parameters = new ConfigParameters()).parseFromJSON(json.getJSONObject("privacy"));
        } catch (JSONException e) {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            JSONObject json = new JSONObject();
            if (settings != null) json.put("time", settings.toJson());
            if (section != null) json.put("reload", section.parseToJSON());
            if (options != null) json.put("options", options.parseToJSON());
            if (parameters != null) json.put("privacy", parameters.parseToJSON());
            return json;
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
