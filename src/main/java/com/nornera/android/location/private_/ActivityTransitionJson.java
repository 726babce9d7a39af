/*
 * Reads and writes the two name fields of ActivityTransitionInfo under fixed JSON keys, and turns
 * any JSONException into an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityTransitionJson
{
    private static final String ACTIVITY_TRANSITION_ACTIVITY_TYPE_KEY = "activity_type";
    private static final String ACTIVITY_TRANSITION_TRANSITION_TYPE_KEY = "transition_type";
    public static JSONObject toJson(ActivityTransitionInfo dto) throws AdException
    {
        try
        {
            // With org.json, putting a null value removes the key, so a null field is left out of
            // the output.
            JSONObject json = new JSONObject();
            json.put(ACTIVITY_TRANSITION_ACTIVITY_TYPE_KEY, dto.activityType);
            json.put(ACTIVITY_TRANSITION_TRANSITION_TYPE_KEY, dto.transitionType);
            return json;
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(ActivityTransitionInfo dto, JSONObject json) throws AdException
    {
        try
        {
            // isNull is true both for a missing key and for JSON null, so such keys leave the
            // field as it was. This makes fromJson an overlay onto the object it is given.
            if (!json.isNull(ACTIVITY_TRANSITION_ACTIVITY_TYPE_KEY))
            {
                dto.activityType = json.getString(ACTIVITY_TRANSITION_ACTIVITY_TYPE_KEY);
            }
            if (!json.isNull(ACTIVITY_TRANSITION_TRANSITION_TYPE_KEY))
            {
                dto.transitionType = json.getString(ACTIVITY_TRANSITION_TRANSITION_TYPE_KEY);
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
