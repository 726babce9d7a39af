/*
 * Maps WifiApConfig to and from a flat JSON object whose two range entries are nested objects
 * handled by RangeConfig, and turns each JSONException into an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public final class WifiApJson
{
    private static final String FIRST_AP_NUMBER_ID_KEY = "first_ap_number";
    private static final String SECOND_AP_NUMBER_ID_KEY = "second_ap_number";
    private static final String FIRST_ORDER_APS_KEY = "first_order_aps";
    private static final String SECOND_ORDER_APS_KEY = "second_order_aps";
    private static final String FIRST_AP_AVG_LEVEL_ID_KEY = "first_ap_avg_level";
    private static final String SECOND_AP_AVG_LEVEL_ID_KEY = "second_ap_avg_level";
    private static final String OUTDOOR_RANGE_ID_KEY = "outdoor_range";
    private static final String INDOOR_RANGE_ID_KEY = "indoor_range";

    public static JSONObject toJson(WifiApConfig dto) throws AdException
    {
        try
        {
            // In org.json, putting a null boxed value removes the key, so unset counts and levels
            // are left out rather than written as null. fromJson then keeps the receiving object's
            // value for them.
            JSONObject json = new JSONObject();
            json.put(FIRST_AP_NUMBER_ID_KEY, dto.firstApCount);
            json.put(SECOND_AP_NUMBER_ID_KEY, dto.secondApCount);

            json.put(FIRST_ORDER_APS_KEY, dto.firstOrderApCount);
            json.put(SECOND_ORDER_APS_KEY, dto.secondOrderApCount);

            json.put(FIRST_AP_AVG_LEVEL_ID_KEY, dto.firstApAvgLevel);
            json.put(SECOND_AP_AVG_LEVEL_ID_KEY, dto.secondApAvgLevel);

            // Ranges are written only when present, each as a nested object with min and max.
            if (dto.outdoorRange != null)
            {
                json.put(OUTDOOR_RANGE_ID_KEY, dto.outdoorRange.parseToJSON());
            }

            if (dto.indoorRange != null)
            {
                json.put(INDOOR_RANGE_ID_KEY, dto.indoorRange.parseToJSON());
            }

            return json;
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(WifiApConfig dto, JSONObject json)
            throws AdException
    {
        try
        {
            // isNull is true for missing keys and for JSON null, so only keys with a value
            // overwrite a field. This lets one object receive a partial update.
            if (!json.isNull(FIRST_AP_NUMBER_ID_KEY))
            {
                // getInt and getDouble throw JSONException when a value cannot be read as a
                // number, which stops the parse with the earlier fields already set.
                dto.firstApCount = json.getInt(FIRST_AP_NUMBER_ID_KEY);
            }

            if (!json.isNull(SECOND_AP_NUMBER_ID_KEY))
            {
                dto.secondApCount = json.getInt(SECOND_AP_NUMBER_ID_KEY);
            }

            if (!json.isNull(FIRST_ORDER_APS_KEY))
            {
                dto.firstOrderApCount = json.getInt(FIRST_ORDER_APS_KEY);
            }

            if (!json.isNull(SECOND_ORDER_APS_KEY))
            {
                dto.secondOrderApCount = json.getInt(SECOND_ORDER_APS_KEY);
            }

            if (!json.isNull(FIRST_AP_AVG_LEVEL_ID_KEY))
            {
                dto.firstApAvgLevel = json.getDouble(FIRST_AP_AVG_LEVEL_ID_KEY);
            }

            if (!json.isNull(SECOND_AP_AVG_LEVEL_ID_KEY))
            {
                dto.secondApAvgLevel = json.getDouble(SECOND_AP_AVG_LEVEL_ID_KEY);
            }

            if (!json.isNull(OUTDOOR_RANGE_ID_KEY))
            {
                // A fresh RangeConfig replaces any existing range, so a nested object that lacks
                // "min" or "max" gives 0 for it rather than the old value. getJSONObject throws if
                // the entry is not an object.
                dto.outdoorRange = new RangeConfig();
                dto.outdoorRange.parseFromJSON(json.getJSONObject(OUTDOOR_RANGE_ID_KEY));
            }

            if (!json.isNull(INDOOR_RANGE_ID_KEY))
            {
                dto.indoorRange = new RangeConfig();
                dto.indoorRange.parseFromJSON(json.getJSONObject(INDOOR_RANGE_ID_KEY));
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
