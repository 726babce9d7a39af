/*
 * Maps GooglePlayServicesInfo's three availability flags and its version number to and from a
 * JSONObject. readJson overwrites only the fields whose keys are present and not json null. Both
 * directions wrap JSONException in AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes GooglePlayServicesInfo under the keys its map uses.
 */
final class GooglePlayServicesInfoParser
{
    /**
     * Static helpers only; no instances.
     */
    private GooglePlayServicesInfoParser()
    {
    }

    static JSONObject writeJson(GooglePlayServicesInfo info) throws AdException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("has_google_play_services", info.hasPlayServices);
            json.put("has_google_play_ads", info.hasPlayAds);
            json.put("has_google_play_location", info.hasPlayLocation);
            json.put("google_play_services_version", info.playServicesVersion);
            return json;
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * getBoolean accepts a boolean or the strings "true" and "false". A value such as "maybe"
     * throws, and flags read before it stay assigned.
     */
    static void readJson(GooglePlayServicesInfo info, JSONObject json) throws AdException
    {
        try
        {
            if (!json.isNull("has_google_play_services"))
            {
                info.hasPlayServices = json.getBoolean("has_google_play_services");
            }
            if (!json.isNull("has_google_play_ads"))
            {
                info.hasPlayAds = json.getBoolean("has_google_play_ads");
            }
            if (!json.isNull("has_google_play_location"))
            {
                info.hasPlayLocation = json.getBoolean("has_google_play_location");
            }
            if (!json.isNull("google_play_services_version"))
            {
                // getInt coerces numbers, so a stored 12.0 reads back as 12.
                info.playServicesVersion = json.getInt("google_play_services_version");
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
