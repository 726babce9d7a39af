/*
 * Copies the fields of a VehicleDetectionConfig into a JSONObject and back, using snake_case keys.
 * toJson writes all fourteen fields. fromJson sets only the fields whose keys are present and not
 * null, so the destination keeps its current values for the rest. Any JSONException becomes an
 * AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

final public class VehicleDetectionConfigJson
{
  /**
   * Writes every field with no checks, and each key written here is one that fromJson reads back.
   */
  public static JSONObject toJson(final VehicleDetectionConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();
      object.put("enabled", config.enabled);
      object.put("low_power_enabled", config.lowPowerEnabled);
      object.put("min_time", config.minTime);
      object.put("min_distance", config.minDistance);
      object.put("max_distance", config.maxDistance);
      object.put("priority", config.priority);
      object.put("accuracy", config.accuracy);
      object.put("sample_count", config.sampleCount);
      object.put("max_samples", config.maxSamples);
      object.put("threshold", config.threshold);
      object.put("sample_timeout", config.sampleTimeout);
      object.put("bluetooth_enabled", config.bluetoothEnabled);
      object.put("motion_enabled", config.motionEnabled);
      object.put("stop_detection_enabled", config.stopDetectionEnabled);
      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Updates the destination in place instead of making a new config, so a partial JSON can be laid
   * over values already set.
   */
  public static void fromJson(final VehicleDetectionConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      // isNull is true both for a missing key and for an explicit JSON null, so neither one
      // overrides the current value.
      if (!jsonObject.isNull("enabled"))
      {
        destination.enabled = jsonObject.getBoolean("enabled");
      }
      if (!jsonObject.isNull("low_power_enabled"))
      {
        destination.lowPowerEnabled = jsonObject.getBoolean("low_power_enabled");
      }
      if (!jsonObject.isNull("min_time"))
      {
        // The typed getters throw on a value that cannot be converted, such as "abc". Fields are
        // set in order, so those before the bad key are already changed when the AdException is
        // thrown.
        destination.minTime = jsonObject.getLong("min_time");
      }
      if (!jsonObject.isNull("min_distance"))
      {
        // The double read from JSON is narrowed to the float field, so for example 12.345678901
        // becomes about 12.345679. The same happens for max_distance and threshold.
        destination.minDistance = (float) jsonObject.getDouble("min_distance");
      }
      if (!jsonObject.isNull("max_distance"))
      {
        destination.maxDistance = (float) jsonObject.getDouble("max_distance");
      }
      if (!jsonObject.isNull("priority"))
      {
        destination.priority = jsonObject.getInt("priority");
      }
      if (!jsonObject.isNull("accuracy"))
      {
        destination.accuracy = jsonObject.getInt("accuracy");
      }
      if (!jsonObject.isNull("sample_count"))
      {
        destination.sampleCount = jsonObject.getInt("sample_count");
      }
      if (!jsonObject.isNull("max_samples"))
      {
        destination.maxSamples = jsonObject.getInt("max_samples");
      }
      if (!jsonObject.isNull("threshold"))
      {
        destination.threshold = (float) jsonObject.getDouble("threshold");
      }
      if (!jsonObject.isNull("sample_timeout"))
      {
        destination.sampleTimeout = jsonObject.getInt("sample_timeout");
      }
      if (!jsonObject.isNull("bluetooth_enabled"))
      {
        destination.bluetoothEnabled = jsonObject.getBoolean("bluetooth_enabled");
      }
      if (!jsonObject.isNull("motion_enabled"))
      {
        destination.motionEnabled = jsonObject.getBoolean("motion_enabled");
      }
      if (!jsonObject.isNull("stop_detection_enabled"))
      {
        destination.stopDetectionEnabled = jsonObject.getBoolean("stop_detection_enabled");
      }
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
