/*
 * Static helpers that write a UserActivityConfig's timeout and three switches to JSON and read
 * them back into an existing config, wrapping JSON errors in AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

final public class UserActivityConfigJson
{
  public static JSONObject toJson(final UserActivityConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();
      object.put("timeout", config.timeout);
      object.put("enabled", config.enabled);
      object.put("updates_enabled", config.updatesEnabled);
      object.put("notifications_enabled", config.notificationsEnabled);
      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  public static void fromJson(final UserActivityConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      // Each key is applied on its own, and a missing or JSON-null key keeps the destination's
      // value. Fields are set in order, so for {"timeout":5000,"enabled":5} the timeout becomes
      // 5000 before the bad boolean throws.
      if (!jsonObject.isNull("timeout"))
      {
        destination.timeout = jsonObject.getLong("timeout");
      }
      if (!jsonObject.isNull("enabled"))
      {
        destination.enabled = jsonObject.getBoolean("enabled");
      }
      if (!jsonObject.isNull("updates_enabled"))
      {
        destination.updatesEnabled = jsonObject.getBoolean("updates_enabled");
      }
      if (!jsonObject.isNull("notifications_enabled"))
      {
        destination.notificationsEnabled = jsonObject.getBoolean("notifications_enabled");
      }
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
