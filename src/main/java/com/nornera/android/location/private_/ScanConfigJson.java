/*
 * Writes the scan options to a flat JSON object under abbreviated keys, reads them back with the
 * same keys, and wraps JSON errors in AdException. Each key appears once in toJson and once in
 * fromJson; renaming it in only one place drops that value on the next read.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

final public class ScanConfigJson
{
  /**
   * A null field is not written at all, because JSONObject.put removes the key when given null. An
   * all-null config therefore gives an empty object.
   */
  public static JSONObject toJson(final ScanConfig config) throws AdException
  {
    try
    {
      JSONObject object = new JSONObject();

      // The keys here are shortened forms that differ from the field names, for example
      // "gps_prov_enabled" for gpsProviderEnabled, and they must match the ones read in fromJson.
      object.put("gps_scan_timeout", config.gpsScanTimeout);
      object.put("gps_prov_enabled", config.gpsProviderEnabled);
      object.put("net_prov_enabled", config.networkProviderEnabled);
      object.put("wifi_scan_timeout", config.wifiScanTimeout);
      object.put("bluetooth_scan_timeout", config.bluetoothScanTimeout);
      object.put("bluetooth_enabled", config.bluetoothEnabled);
      object.put("wifi_loc_enabled", config.wifiLocationEnabled);
      object.put("act_recog_enabled", config.activityRecognitionEnabled);
      object.put("act_recog_scan_timeout", config.activityRecognitionScanTimeout);
      object.put("fused_loc_enabled", config.fusedLocationEnabled);
      object.put("foreground_scan_enabled", config.foregroundScanEnabled);

      return object;
    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }

  /**
   * Only present, non-null keys are applied; every other field keeps its current value. A value of
   * the wrong kind, such as "yes" for a boolean, makes the getter throw, and the fields set
   * earlier in this method remain set.
   */
  public static void fromJson(final ScanConfig destination, final JSONObject jsonObject) throws AdException
  {
    try
    {
      if (!jsonObject.isNull("gps_scan_timeout"))
      {
        destination.gpsScanTimeout = jsonObject.getLong("gps_scan_timeout");
      }
      if (!jsonObject.isNull("gps_prov_enabled"))
      {
        destination.gpsProviderEnabled = jsonObject.getBoolean("gps_prov_enabled");
      }
      if (!jsonObject.isNull("net_prov_enabled"))
      {
        destination.networkProviderEnabled = jsonObject.getBoolean("net_prov_enabled");
      }
      if (!jsonObject.isNull("wifi_scan_timeout"))
      {
        destination.wifiScanTimeout = jsonObject.getLong("wifi_scan_timeout");
      }
      if (!jsonObject.isNull("bluetooth_scan_timeout"))
      {
        destination.bluetoothScanTimeout = jsonObject.getLong("bluetooth_scan_timeout");
      }
      if (!jsonObject.isNull("bluetooth_enabled"))
      {
        destination.bluetoothEnabled = jsonObject.getBoolean("bluetooth_enabled");
      }
      if (!jsonObject.isNull("wifi_loc_enabled"))
      {
        destination.wifiLocationEnabled = jsonObject.getBoolean("wifi_loc_enabled");
      }
      if (!jsonObject.isNull("act_recog_enabled"))
      {
        destination.activityRecognitionEnabled = jsonObject.getBoolean("act_recog_enabled");
      }
      if (!jsonObject.isNull("act_recog_scan_timeout"))
      {
        destination.activityRecognitionScanTimeout = jsonObject.getLong("act_recog_scan_timeout");
      }
      if (!jsonObject.isNull("fused_loc_enabled"))
      {
        destination.fusedLocationEnabled = jsonObject.getBoolean("fused_loc_enabled");
      }
      if (!jsonObject.isNull("foreground_scan_enabled"))
      {
        destination.foregroundScanEnabled = jsonObject.getBoolean("foreground_scan_enabled");
      }


    } catch (JSONException e)
    {
      throw new AdException("Failed to parse json: " + e.getMessage(), e);
    }
  }
}
