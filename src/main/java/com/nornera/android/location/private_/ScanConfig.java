/*
 * Holds scan options for GPS, network, Wi-Fi, Bluetooth, activity recognition, fused location and
 * foreground scanning as nullable fields. It converts them into ScanSettings, builds itself from
 * ScanSettings, and reads and writes JSON through ScanConfigJson. A null field marks an option
 * that was never set and is passed on as null.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class ScanConfig
    implements JsonSerializable
{

  Long gpsScanTimeout;
  Boolean gpsProviderEnabled;
  Boolean networkProviderEnabled;
  Long wifiScanTimeout;
  Long bluetoothScanTimeout;
  Boolean bluetoothEnabled;
  Boolean wifiLocationEnabled;
  Boolean activityRecognitionEnabled;
  Long activityRecognitionScanTimeout;
  Boolean fusedLocationEnabled;
  Boolean foregroundScanEnabled;

  public ScanConfig()
  {
  }

  /**
   * Hands each field straight to the builder, nulls included; no defaults or range checks are
   * applied here.
   */
  public ScanSettings build()
  {

    return new ScanSettings.ScanSettingsBuilder().gpsScanTimeout(gpsScanTimeout)
        .gpsProviderEnabled(gpsProviderEnabled)
        .networkProviderEnabled(networkProviderEnabled)
        .wifiScanTimeout(wifiScanTimeout)
        .bluetoothEnabled(bluetoothEnabled)
        .bluetoothScanTimeout(bluetoothScanTimeout)
        .wifiLocationEnabled(wifiLocationEnabled)
        .activityRecognitionEnabled(activityRecognitionEnabled)
        .activityRecognitionScanTimeout(activityRecognitionScanTimeout)
        .fusedLocationEnabled(fusedLocationEnabled)
        .foregroundScanEnabled(foregroundScanEnabled)
        .build();
  }

  /**
   * Returns all eleven fields to null. ScanConfigJson.fromJson only sets the keys it finds, so
   * clearing first keeps stale values out of a reload.
   */
  public void clear()
  {
    this.gpsScanTimeout = null;
    this.gpsProviderEnabled = null;
    this.networkProviderEnabled = null;
    this.wifiScanTimeout = null;
    this.activityRecognitionScanTimeout = null;
    this.bluetoothScanTimeout = null;
    this.bluetoothEnabled = null;
    this.wifiLocationEnabled = null;
    this.activityRecognitionEnabled = null;
    this.fusedLocationEnabled = null;
    this.foregroundScanEnabled = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws AdException
  {
    ScanConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return ScanConfigJson.toJson(this);
  }

  /**
   * Copies every value one to one from the settings, which must be non-null.
   */
  public ScanConfig(ScanSettings settings)
  {
    this.gpsScanTimeout = settings.getGpsScanTimeout();
    this.gpsProviderEnabled = settings.isGpsProviderEnabled();
    this.networkProviderEnabled = settings.isNetworkProviderEnabled();
    this.wifiScanTimeout = settings.getWifiScanTimeout();
    this.bluetoothScanTimeout = settings.getBluetoothScanTimeout();
    this.bluetoothEnabled = settings.isBluetoothEnabled();
    this.wifiLocationEnabled = settings.isWifiLocationEnabled();
    this.activityRecognitionEnabled = settings.isActivityRecognitionEnabled();
    this.activityRecognitionScanTimeout = settings.getActivityRecognitionScanTimeout();
    this.fusedLocationEnabled = settings.isFusedLocationEnabled();
    this.foregroundScanEnabled = settings.isForegroundScanEnabled();
  }

}
