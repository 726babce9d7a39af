/*
 * Static helpers that write a UsageConfig's interval under "interval" and read it back into an
 * existing config, wrapping JSON errors in AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

final public class UsageConfigJson
{
  public static JSONObject toJson(final UsageConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();
      object.put("interval", config.interval);
      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void fromJson(final UsageConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      // A missing or JSON-null key leaves destination.interval as it was. A non-numeric value
      // throws and is rethrown as AdException.
      if (!jsonObject.isNull("interval"))
      {
        destination.interval = jsonObject.getLong("interval");
      }
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
