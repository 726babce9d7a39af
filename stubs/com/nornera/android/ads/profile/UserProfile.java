// Stand-in for the ads SDK (outside code, served by no registry): the user's profile sent with ad requests, as JSON;
// the saved one is kept in the SDK's preferences.
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    private final JSONObject attributes;

    private UserProfile(JSONObject attributes) {
        this.attributes = attributes;
    }

    public static UserProfile getSavedProfile(Context context) {
        String saved = PreferencesManager.getInstance(context).open("com.nornera.android.ads.UserProfile")
                .getString("profile", null);
        if (saved == null) {
            return null;
        }
        try {
            return new UserProfile(new JSONObject(saved));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isValid() {
        return attributes.length() > 0;
    }

    public JSONObject parseToJSON() throws AdException {
        return attributes;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
