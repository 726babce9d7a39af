/*
 * Writes and reads a RangeConfig's min and max under the keys "min" and "max", and turns any
 * JSONException into an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RangeJson
{
    private static final String MIN_ID_KEY = "min";
    private static final String MAX_ID_KEY = "max";

    public static JSONObject toJson(RangeConfig dto) throws AdException
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(MIN_ID_KEY, dto.min);
            json.put(MAX_ID_KEY, dto.max);
            return json;
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(RangeConfig dto, JSONObject json)
            throws AdException
    {
        try
        {
            // A missing or null key keeps the current value, which is 0 on a fresh RangeConfig. A
            // value that cannot be read as an int makes getInt throw, which surfaces as an
            // AdException.
            if (!json.isNull(MIN_ID_KEY))
            {
                dto.min = json.getInt(MIN_ID_KEY);
            }

            if (!json.isNull(MAX_ID_KEY))
            {
                dto.max = json.getInt(MAX_ID_KEY);
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
