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
      if (jsonObject.userActivityConfig != null)
      {
        object.put("ua", jsonObject.userActivityConfig.parseToJSON());
      }
      if (jsonObject.serviceConfig != null)
      {
        object.put("serv", jsonObject.serviceConfig.parseToJSON());
      }
      if (jsonObject.scanConfig != null)
      {
        object.put("scan", jsonObject.scanConfig.parseToJSON());
      }
      if (jsonObject.visitMonitorConfig != null)
      {
        object.put("vm", jsonObject.visitMonitorConfig.parseToJSON());
      }
      if (jsonObject.vehicleDetectionConfig != null)
      {
        object.put("vd", jsonObject.vehicleDetectionConfig.parseToJSON());
      }
      if (jsonObject.placeMonitorConfig != null)
      {
        object.put("vp", jsonObject.placeMonitorConfig.parseToJSON());
      }
      if (jsonObject.bleSettings != null)
      {
        object.put("vmm", jsonObject.bleSettings.parseToJSON());
      }
      if (jsonObject.uploadPolicyConfig != null)
      {
        object.put("analytics", jsonObject.uploadPolicyConfig.parseToJSON());
      }
      if (jsonObject.secondaryUploadPolicyConfig != null)
      {
        object.put("en", jsonObject.secondaryUploadPolicyConfig.parseToJSON());
      }
      if (jsonObject.wifiSettings != null)
      {
        object.put("ed", jsonObject.wifiSettings.parseToJSON());
      }
      if (jsonObject.usageConfig != null)
      {
        object.put("us", jsonObject.usageConfig.parseToJSON());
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
        destination.userActivityConfig = new UserActivityConfig();
        // A value that is not a JSON object throws JSONException, rethrown as AdException. Groups
        // assigned before that point stay assigned.
        destination.userActivityConfig.parseFromJSON(jsonObject.getJSONObject("ua"));
      }
      if (!jsonObject.isNull("serv"))
      {
        destination.serviceConfig = new ServiceConfig();
        destination.serviceConfig.parseFromJSON(jsonObject.getJSONObject("serv"));
      }
      if (!jsonObject.isNull("scan"))
      {
        destination.scanConfig = new ScanConfig();
        destination.scanConfig.parseFromJSON(jsonObject.getJSONObject("scan"));
      }
      if (!jsonObject.isNull("vm"))
      {
        destination.visitMonitorConfig = new VisitMonitorConfig();
        destination.visitMonitorConfig.parseFromJSON(jsonObject.getJSONObject("vm"));

      }
      if (!jsonObject.isNull("vd"))
      {
        destination.vehicleDetectionConfig = new VehicleDetectionConfig();
        destination.vehicleDetectionConfig.parseFromJSON(jsonObject.getJSONObject("vd"));
      }
      if (!jsonObject.isNull("vp"))
      {
        destination.placeMonitorConfig = new PlaceMonitorConfig();
        destination.placeMonitorConfig.parseFromJSON(jsonObject.getJSONObject("vp"));
      }
      if (!jsonObject.isNull("vmm"))
      {
        destination.bleSettings = new BleConfig();
        destination.bleSettings.parseFromJSON(jsonObject.getJSONObject("vmm"));
      }
      if (!jsonObject.isNull("analytics"))
      {
        destination.uploadPolicyConfig = new CoreConfig();
        destination.uploadPolicyConfig.parseFromJSON(jsonObject.getJSONObject("analytics"));
      }
      if (!jsonObject.isNull("en"))
      {
        destination.secondaryUploadPolicyConfig = new CoreConfig();
        destination.secondaryUploadPolicyConfig.parseFromJSON(jsonObject.getJSONObject("en"));
      }
      if (!jsonObject.isNull("ed"))
      {
        destination.wifiSettings = new WifiApConfig();
        destination.wifiSettings.parseFromJSON(jsonObject.getJSONObject("ed"));
      }
      if (!jsonObject.isNull("us"))
      {
        destination.usageConfig = new UsageConfig();
        destination.usageConfig.parseFromJSON(jsonObject.getJSONObject("us"));
      }


    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
