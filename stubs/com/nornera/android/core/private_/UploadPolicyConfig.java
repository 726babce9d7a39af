// Stand-in for the location/ads SDK core (outside code, served by no registry): the stored form of an UploadPolicy (JSON "session_duration" in ms).
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class UploadPolicyConfig implements JsonSerializable {
    static final long DEFAULT_SESSION_DURATION = TimeUnit.HOURS.toMillis(1);

    long sessionDuration = DEFAULT_SESSION_DURATION;

    public UploadPolicyConfig() {
    }

    public UploadPolicyConfig(UploadPolicy policy) {
        if (policy != null) {
            sessionDuration = policy.getSessionDuration();
        }
    }

    public UploadPolicy build() {
        return new UploadPolicy(sessionDuration);
    }

    public void clear() {
        sessionDuration = DEFAULT_SESSION_DURATION;
    }

    @Override
    public void parseFromJSON(JSONObject json) {
        sessionDuration = json.optLong("session_duration", DEFAULT_SESSION_DURATION);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        try {
            return new JSONObject().put("session_duration", sessionDuration);
        } catch (JSONException e) {
            throw new AdException("Failed to write json: " + e.getMessage(), e);
        }
    }
}
