/*
 * Stores the service options under two short keys ("idle_serv_ls", "fore_serv_en") and two long
 * ones, and reads them back under the same names. JSON errors become AdException with the original
 * as cause.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

final public class ServiceConfigJson
{
  /**
   * Null fields drop out of the output, since JSONObject.put removes a key when given a null
   * value.
   */
  public static JSONObject toJson(final ServiceConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();

      object.put("idle_serv_ls", config.idleServiceLatency);
      object.put("fore_serv_en", config.foregroundServiceEnabled);
      object.put("location_tracking_enabled", config.locationTrackingEnabled);
      object.put("job_scheduler_enabled", config.jobSchedulerEnabled);

      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * A missing or null key keeps the destination's existing value. A wrongly typed value throws,
   * with the earlier fields already assigned.
   */
  public static void fromJson(final ServiceConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      if (!jsonObject.isNull("idle_serv_ls"))
      {
        destination.idleServiceLatency = jsonObject.getLong("idle_serv_ls");
      }
      if (!jsonObject.isNull("fore_serv_en"))
      {
        destination.foregroundServiceEnabled = jsonObject.getBoolean("fore_serv_en");
      }
      if (!jsonObject.isNull("location_tracking_enabled"))
      {
        destination.locationTrackingEnabled = jsonObject.getBoolean("location_tracking_enabled");
      }
      if (!jsonObject.isNull("job_scheduler_enabled"))
      {
        destination.jobSchedulerEnabled = jsonObject.getBoolean("job_scheduler_enabled");
      }


    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
