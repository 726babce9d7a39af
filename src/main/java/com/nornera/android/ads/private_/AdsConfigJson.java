/*
 * Converts the three ads-specific sections of AdsConfig to and from JSON under the keys
 * "analytics", "viewability" and "en". toJson omits any null section. fromJson replaces only the
 * sections whose key is present and non-null, and leaves the others untouched. JSONException is
 * wrapped into AdException in both directions.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.LoggingConfigData;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdsConfigJson
{

    public static JSONObject toJson(AdsConfig config) throws AdException
    {
        try
        {
            JSONObject jsonObject = new JSONObject();

            if (config.analytics != null)
            {
                jsonObject.put("analytics", config.analytics.parseToJSON());
            }

            if (config.viewability != null)
            {
                jsonObject.put("viewability", config.viewability.parseToJSON());
            }

            if (config.enSettings != null)
            {
                jsonObject.put("en", config.enSettings.parseToJSON());
            }

            return jsonObject;
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(AdsConfig config, JSONObject rootJson) throws AdException
    {
        try
        {
            // isNull is true for a missing key as well as for JSON null, so in both cases the
            // existing section is kept.
            if (!rootJson.isNull("analytics"))
            {
                // A fresh object is created before parsing so values from a previous section
                // object cannot carry over.
                config.analytics = new LoggingConfigData();
                config.analytics.parseFromJSON(rootJson.getJSONObject("analytics"));
            }

            if (!rootJson.isNull("viewability"))
            {
                config.viewability = new ViewabilityConfig2();
                config.viewability.parseFromJSON(rootJson.getJSONObject("viewability"));
            }

            if (!rootJson.isNull("en"))
            {
                config.enSettings = new LoggingConfigData();
                config.enSettings.parseFromJSON(rootJson.getJSONObject("en"));
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
