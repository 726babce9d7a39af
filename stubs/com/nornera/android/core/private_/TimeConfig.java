// Stand-in for the location/ads SDK core (outside code, served by no registry): the server time and settings timeout a config carries
// (JSON "timestamp", "settings_timeout" in ms).
package com.nornera.android.core.private_;

import org.json.JSONObject;

public final class TimeConfig {
    public static final long DEFAULT_SETTINGS_TIMEOUT = 10000L;

    private final long timestamp;
    private final long settingsTimeout;

    public TimeConfig(long timestamp, long settingsTimeout) {
        this.timestamp = timestamp;
        this.settingsTimeout = settingsTimeout;
    }

    /** The time in json, or fallback when there is none. */
    static TimeConfig fromJson(JSONObject json, TimeConfig fallback) {
        return json == null ? fallback : new TimeConfig(json.optLong("timestamp"), json.optLong("settings_timeout", DEFAULT_SETTINGS_TIMEOUT));
    }

    JSONObject toJson() throws org.json.JSONException {
        return new JSONObject().put("timestamp", timestamp).put("settings_timeout", settingsTimeout);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSettingsTimeout() {
        return settingsTimeout;
    }

    @Override
    public String toString() {
        return "TimeConfig{timestamp=" + timestamp + ", settingsTimeout=" + settingsTimeout + '}';
    }
}
