/*
 * Converts a LocationStateJson to and from a JSONObject that holds the two provider switches under
 * "gps_provider_enabled" and "network_provider_enabled". Any JSON error is rethrown as
 * AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes LocationStateJson under the keys its map uses.
 */
final class LocationStateJsonParser
{
    /**
     * The private constructor stops instances from being made, since both methods are static.
     */
    private LocationStateJsonParser()
    {
    }

    static JSONObject writeJson(LocationStateJson state) throws AdException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("gps_provider_enabled", state.gpsProviderEnabled);
            json.put("network_provider_enabled", state.networkProviderEnabled);
            return json;
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * Updates the given state in place instead of building a new one. A key that is absent or JSON
     * null leaves its field as it was.
     */
    static void readJson(LocationStateJson state, JSONObject json) throws AdException
    {
        try
        {
            if (!json.isNull("gps_provider_enabled"))
            {
                // A non-boolean value throws here. The fields are set one by one, so a failure on
                // the network key leaves the GPS field already changed.
                state.gpsProviderEnabled = json.getBoolean("gps_provider_enabled");
            }
            if (!json.isNull("network_provider_enabled"))
            {
                state.networkProviderEnabled = json.getBoolean("network_provider_enabled");
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
