package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.CoreConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes and reads a LocationSdkConfig as one JSON object with a nested object per settings group.
 * The keys do not follow the field names, so each key-to-field pairing must be the same in toJson
 * and fromJson, or a round trip puts a group into the wrong field.
 */
final public class LocationConfigJson
{
  public static JSONObject toJson(final LocationSdkConfig jsonObject) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();

      // A null group gets no key at all, so reading the result back leaves that field of the
      // destination as it was.
      if (jsonObject.locationSettings != null)
      {
        object.put("ua", jsonObject.locationSettings.parseToJSON());
      }
      if (jsonObject.geoSettings != null)
      {
        object.put("serv", jsonObject.geoSettings.parseToJSON());
      }
      if (jsonObject.activitySettings != null)
      {
        object.put("scan", jsonObject.activitySettings.parseToJSON());
      }
      if (jsonObject.batterySettings != null)
      {
        object.put("vm", jsonObject.batterySettings.parseToJSON());
      }
      if (jsonObject.networkSettings != null)
      {
        object.put("vd", jsonObject.networkSettings.parseToJSON());
      }
      if (jsonObject.sensorSettings != null)
      {
        object.put("vp", jsonObject.sensorSettings.parseToJSON());
      }
      if (jsonObject.bleSettings != null)
      {
        object.put("vmm", jsonObject.bleSettings.parseToJSON());
      }
      if (jsonObject.cellSettings != null)
      {
        object.put("analytics", jsonObject.cellSettings.parseToJSON());
      }
      if (jsonObject.extraSettings != null)
      {
        object.put("en", jsonObject.extraSettings.parseToJSON());
      }
      if (jsonObject.wifiSettings != null)
      {
        object.put("ed", jsonObject.wifiSettings.parseToJSON());
      }
      if (jsonObject.scanSettings != null)
      {
        object.put("us", jsonObject.scanSettings.parseToJSON());
      }

      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Only groups whose key is present and not JSON null are replaced, each by a fresh object. All
   * others keep whatever destination already holds, so this merges into an existing config rather
   * than resetting it.
   */
  public static void fromJson(final LocationSdkConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      if (!jsonObject.isNull("ua"))
      {
        destination.locationSettings = new UserActivityConfig();
        // A value that is not a JSON object throws JSONException, rethrown as AdException. Groups
        // assigned before that point stay assigned.
        destination.locationSettings.parseFromJSON(jsonObject.getJSONObject("ua"));
      }
      if (!jsonObject.isNull("serv"))
      {
        destination.geoSettings = new ServiceConfig();
        destination.geoSettings.parseFromJSON(jsonObject.getJSONObject("serv"));
      }
      if (!jsonObject.isNull("scan"))
      {
        destination.activitySettings = new ScanConfig();
        destination.activitySettings.parseFromJSON(jsonObject.getJSONObject("scan"));
      }
      if (!jsonObject.isNull("vm"))
      {
        destination.batterySettings = new VisitMonitorConfig();
        destination.batterySettings.parseFromJSON(jsonObject.getJSONObject("vm"));

      }
      if (!jsonObject.isNull("vd"))
      {
        destination.networkSettings = new VehicleDetectionConfig();
        destination.networkSettings.parseFromJSON(jsonObject.getJSONObject("vd"));
      }
      if (!jsonObject.isNull("vp"))
      {
        destination.sensorSettings = new PlaceMonitorConfig();
        destination.sensorSettings.parseFromJSON(jsonObject.getJSONObject("vp"));
      }
      if (!jsonObject.isNull("vmm"))
      {
        destination.bleSettings = new BleConfig();
        destination.bleSettings.parseFromJSON(jsonObject.getJSONObject("vmm"));
      }
      if (!jsonObject.isNull("analytics"))
      {
        destination.cellSettings = new CoreConfig();
        destination.cellSettings.parseFromJSON(jsonObject.getJSONObject("analytics"));
      }
      if (!jsonObject.isNull("en"))
      {
        destination.extraSettings = new CoreConfig();
        destination.extraSettings.parseFromJSON(jsonObject.getJSONObject("en"));
      }
      if (!jsonObject.isNull("ed"))
      {
        destination.wifiSettings = new WifiApConfig();
        destination.wifiSettings.parseFromJSON(jsonObject.getJSONObject("ed"));
      }
      if (!jsonObject.isNull("us"))
      {
        destination.scanSettings = new UsageConfig();
        destination.scanSettings.parseFromJSON(jsonObject.getJSONObject("us"));
      }


    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
