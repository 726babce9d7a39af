/*
 * Converts the top-level location configuration to and from one JSON object. Each sub-config sits
 * under its own short key and is serialised by that sub-config's own parseToJSON or parseFromJSON.
 * Writing and reading must use the same key for each section, or a value written under one key is
 * lost on reload. Both directions wrap JSONException in AdException, so callers handle a single
 * exception type.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.CoreConfig;

import org.json.JSONException;
import org.json.JSONObject;

final public class LocationConfigJson
{
  /**
   * Null sub-configs are skipped, so the output holds only the sections that are set. An all-null
   * config yields an empty object.
   */
  public static JSONObject toJson(final LocationSdkConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();

      if (config.userActivityConfig != null)
      {
        // The keys are short codes unrelated to the field names. For example, "vmm" holds the BLE
        // settings and "ed" the Wi-Fi settings, and fromJson reads them under the same codes.
        object.put("ua", config.userActivityConfig.parseToJSON());
      }
      if (config.serviceConfig != null)
      {
        object.put("serv", config.serviceConfig.parseToJSON());
      }
      if (config.scanConfig != null)
      {
        object.put("scan", config.scanConfig.parseToJSON());
      }
      if (config.visitMonitorConfig != null)
      {
        object.put("vm", config.visitMonitorConfig.parseToJSON());
      }
      if (config.vehicleDetectionConfig != null)
      {
        object.put("vd", config.vehicleDetectionConfig.parseToJSON());
      }
      if (config.placeMonitorConfig != null)
      {
        object.put("vp", config.placeMonitorConfig.parseToJSON());
      }
      if (config.bleSettings != null)
      {
        object.put("vmm", config.bleSettings.parseToJSON());
      }
      if (config.uploadPolicyConfig != null)
      {
        // Both upload policies share the CoreConfig type and differ only by key: "analytics" for
        // the primary one and "en" for the secondary one.
        object.put("analytics", config.uploadPolicyConfig.parseToJSON());
      }
      if (config.secondaryUploadPolicyConfig != null)
      {
        object.put("en", config.secondaryUploadPolicyConfig.parseToJSON());
      }
      if (config.wifiSettings != null)
      {
        object.put("ed", config.wifiSettings.parseToJSON());
      }
      if (config.usageConfig != null)
      {
        object.put("us", config.usageConfig.parseToJSON());
      }

      return object;
    } catch (JSONException e)
    {
      // The same message is used for writing as for reading, and the JSONException is kept as the
      // cause.
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * isNull is true both for a missing key and for an explicit JSON null, so an absent section
   * leaves the destination's existing sub-config untouched. A present section replaces the
   * sub-config with a fresh object rather than merging into the old one. If a section's value is
   * not a JSON object, getJSONObject throws, and sections read before it stay assigned.
   */
  public static void fromJson(final LocationSdkConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      if (!jsonObject.isNull("ua"))
      {
        // The new object is assigned before parsing, so if parsing fails the destination is left
        // holding a partly filled sub-config.
        destination.userActivityConfig = new UserActivityConfig();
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
