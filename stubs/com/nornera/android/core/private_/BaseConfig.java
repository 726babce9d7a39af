// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored ads config: server time, reload section, options and privacy
// parameters, kept as JSON in the app's preferences under the subclass's unique name and read back when built.
package com.nornera.android.core.private_;

import android.content.Context;

import org.json.JSONObject;

public abstract class BaseConfig implements JsonSerializable {
    protected TimeConfig settings;
    protected ConfigSection section;
    protected ConfigOptions options;
    protected ConfigParameters parameters;
    public long lastUpdated;

    protected BaseConfig(Context context, int version) {
        reset();
        PersistedConfig.load(context, getUniqueName(), this);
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
        settings = TimeConfig.fromJson(json.optJSONObject("time"), settings);
        PersistedConfig.read(json, "reload", section);
        PersistedConfig.read(json, "options", options);
        PersistedConfig.read(json, "privacy", parameters);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        JSONObject json = new JSONObject();
        PersistedConfig.write(json, "time", settings);
        PersistedConfig.write(json, "reload", section);
        PersistedConfig.write(json, "options", options);
        PersistedConfig.write(json, "privacy", parameters);
        return json;
    }
}
