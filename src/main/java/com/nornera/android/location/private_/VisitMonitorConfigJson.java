/*
 * Moves the dwell timeout of a VisitMonitorConfig to and from a JSONObject under "dwell_timeout",
 * wrapping any JSONException in an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

final public class VisitMonitorConfigJson
{
  public static JSONObject toJson(final VisitMonitorConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();
      object.put("dwell_timeout", config.dwellTimeout);
      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void fromJson(final VisitMonitorConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      // A missing or JSON-null key leaves the destination's current dwellTimeout in place instead
      // of resetting it.
      if (!jsonObject.isNull("dwell_timeout"))
      {
        destination.dwellTimeout = jsonObject.getLong("dwell_timeout");
      }
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
