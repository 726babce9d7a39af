/*
 * Maps PlaceMonitorConfig fields to snake_case JSON keys and back. Lists of value pairs and sets
 * of transitions are carried as arrays of nested objects, produced by each item's own parseToJSON
 * and parseFromJSON. toJson writes every field, and fromJson reads a key only when it is present
 * and non-null, so unset fields stay unset through a write and a read. Both directions turn
 * JSONException into AdException, keeping the original as the cause.
 */
package com.nornera.android.location.private_;

import java.util.ArrayList;
import java.util.HashSet;

import com.nornera.android.core.private_.AdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class PlaceMonitorConfigJson
{
  /**
   * JSONObject.put with a null value removes the key instead of storing JSON null, so null fields
   * do not appear in the output. A transit radius that is NaN or infinite makes put throw, which
   * surfaces as AdException.
   */
  public static JSONObject toJson(final PlaceMonitorConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();

      object.put("enabled", config.enabled);
      object.put("dwell_time", config.dwellTime);
      object.put("transit_radius", config.transitRadius);
      object.put("transit_max_radius", config.transitMaxRadius);
      object.put("radius", config.radius);
      object.put("max_radius", config.maxRadius);
      object.put("latency", config.latency);
      object.put("max_latency", config.maxLatency);
      object.put("max_runs", config.maxRuns);
      object.put("exp_threshold", config.expThreshold);
      // The backoff is stored as its name string, not as the numeric code that build() produces.
      object.put("transit_backoff", config.transitBackoff);

      // An empty list still writes an empty array, keeping "set but empty" distinct from "unset".
      // Null items are skipped rather than written.
      if (config.meaningfulTimes != null)
      {
        JSONArray arr = new JSONArray();
        for (ValuePair v : config.meaningfulTimes)
        {
          if (v != null)
          {
            arr.put(v.parseToJSON());
          }
        }
        object.put("meaningful_times", arr);
      }

      object.put("wakeup_alarm_enabled", config.wakeupAlarmEnabled);
      object.put("geofence_duration", config.geofenceDuration);

      object.put("responsiveness_delay", config.responsivenessDelay);
      object.put("sg_enabled", config.sgEnabled);

      if (config.stationaryTransitions != null)
      {
        JSONArray arr = new JSONArray();
        for (ActivityTransitionInfo v : config.stationaryTransitions)
        {
          if (v != null)
          {
            arr.put(v.parseToJSON());
          }
        }
        object.put("stationary_transitions", arr);
      }

      if (config.transitTransitions != null)
      {
        JSONArray arr = new JSONArray();
        for (ActivityTransitionInfo v : config.transitTransitions)
        {
          if (v != null)
          {
            arr.put(v.parseToJSON());
          }
        }
        object.put("transit_transitions", arr);
      }

      object.put("activity_transitions_enabled", config.activityTransitionsEnabled);

      // "pa_enabled" carries passiveAlertsEnabled and "tg_enabled" carries
      // transitGeofencesEnabled; fromJson reads the same keys.
      object.put("pa_enabled", config.passiveAlertsEnabled);
      object.put("tg_enabled", config.transitGeofencesEnabled);

      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Merges into the destination: a missing or null key leaves the current field value alone, so a
   * new or cleared config is needed to hold only what the JSON says. The typed getters coerce
   * where org.json allows, such as a numeric string read as a long, and throw on anything else. A
   * throw aborts the read with the fields read so far already set.
   */
  public static void fromJson(final PlaceMonitorConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      if (!jsonObject.isNull("enabled"))
      {
        destination.enabled = jsonObject.getBoolean("enabled");
      }
      if (!jsonObject.isNull("dwell_time"))
      {
        destination.dwellTime = jsonObject.getLong("dwell_time");
      }
      if (!jsonObject.isNull("transit_radius"))
      {
        destination.transitRadius = jsonObject.getDouble("transit_radius");
      }
      if (!jsonObject.isNull("transit_max_radius"))
      {
        destination.transitMaxRadius = jsonObject.getDouble("transit_max_radius");
      }
      if (!jsonObject.isNull("radius"))
      {
        destination.radius = jsonObject.getInt("radius");
      }
      if (!jsonObject.isNull("max_radius"))
      {
        destination.maxRadius = jsonObject.getInt("max_radius");
      }
      if (!jsonObject.isNull("latency"))
      {
        destination.latency = jsonObject.getLong("latency");
      }
      if (!jsonObject.isNull("max_latency"))
      {
        destination.maxLatency = jsonObject.getLong("max_latency");
      }
      if (!jsonObject.isNull("max_runs"))
      {
        destination.maxRuns = jsonObject.getInt("max_runs");
      }
      if (!jsonObject.isNull("exp_threshold"))
      {
        destination.expThreshold = jsonObject.getInt("exp_threshold");
      }
      if (!jsonObject.isNull("transit_backoff"))
      {
        destination.transitBackoff = jsonObject.getString("transit_backoff");
      }
      if (!jsonObject.isNull("meaningful_times"))
      {
        // The list is created before the array check, so a key whose value is not an array, for
        // example a string, yields an empty list rather than null or an error.
        destination.meaningfulTimes = new ArrayList<>();
        JSONArray arr = jsonObject.optJSONArray("meaningful_times");
        if (arr != null)
        {
          for (int i = 0; i < arr.length(); i++)
          {
            ValuePair v = new ValuePair();
            // Each array element must be a JSON object; a number or a string in the array makes
            // getJSONObject throw.
            v.parseFromJSON(arr.getJSONObject(i));
            destination.meaningfulTimes.add(v);
          }
        }

      }
      if (!jsonObject.isNull("wakeup_alarm_enabled"))
      {
        destination.wakeupAlarmEnabled = jsonObject.getBoolean("wakeup_alarm_enabled");
      }
      if (!jsonObject.isNull("geofence_duration"))
      {
        destination.geofenceDuration = jsonObject.getLong("geofence_duration");
      }

      if (!jsonObject.isNull("responsiveness_delay"))
      {
        destination.responsivenessDelay = jsonObject.getInt("responsiveness_delay");
      }
      if (!jsonObject.isNull("sg_enabled"))
      {
        destination.sgEnabled = jsonObject.getBoolean("sg_enabled");
      }
      if (!jsonObject.isNull("stationary_transitions"))
      {
        // Filling a HashSet means array entries that compare equal end up as a single entry.
        destination.stationaryTransitions = new HashSet<>();
        JSONArray arr = jsonObject.optJSONArray("stationary_transitions");
        if (arr != null)
        {
          for (int i = 0; i < arr.length(); i++)
          {
            ActivityTransitionInfo v = new ActivityTransitionInfo();
            v.parseFromJSON(arr.getJSONObject(i));
            destination.stationaryTransitions.add(v);
          }
        }
      }
      if (!jsonObject.isNull("transit_transitions"))
      {
        destination.transitTransitions = new HashSet<>();
        JSONArray arr = jsonObject.optJSONArray("transit_transitions");
        if (arr != null)
        {
          for (int i = 0; i < arr.length(); i++)
          {
            ActivityTransitionInfo v = new ActivityTransitionInfo();
            v.parseFromJSON(arr.getJSONObject(i));
            destination.transitTransitions.add(v);
          }
        }

      }
      if (!jsonObject.isNull("activity_transitions_enabled"))
      {
        destination.activityTransitionsEnabled = jsonObject.getBoolean("activity_transitions_enabled");
      }
      if (!jsonObject.isNull("pa_enabled"))
      {
        destination.passiveAlertsEnabled = jsonObject.getBoolean("pa_enabled");
      }
      if (!jsonObject.isNull("tg_enabled"))
      {
        destination.transitGeofencesEnabled = jsonObject.getBoolean("tg_enabled");
      }


    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
