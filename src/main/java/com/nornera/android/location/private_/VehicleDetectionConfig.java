/*
 * Holds vehicle-detection tuning values, such as distances, sample counts, a threshold, priority,
 * accuracy and several switches, as nullable fields. It converts them to VehicleDetectionSettings,
 * builds itself from those settings, and reads and writes JSON via VehicleDetectionConfigJson.
 * Null marks a value that was never set.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class VehicleDetectionConfig
    implements JsonSerializable
{
  Boolean enabled;

  Boolean lowPowerEnabled;

  Long minTime;

  Float minDistance;

  Float maxDistance;

  Integer priority;

  Integer accuracy;

  Integer sampleCount;

  Integer maxSamples;

  Float threshold;

  Integer sampleTimeout;
  Boolean bluetoothEnabled;

  Boolean motionEnabled;

  Boolean stopDetectionEnabled;

  public VehicleDetectionConfig()
  {
  }

  /**
   * Every field is handed to the builder unchanged, nulls included; no range checks or defaults
   * happen here.
   */
  public VehicleDetectionSettings build()
  {
    return new VehicleDetectionSettings.VehicleDetectionSettingsBuilder().enabled(enabled)
        .minTime(minTime)
        .minDistance(minDistance)
        .maxDistance(maxDistance)
        .priority(priority)
        .accuracy(accuracy)
        .sampleCount(sampleCount)
        .maxSamples(maxSamples)
        .threshold(threshold)
        .lowPowerEnabled(lowPowerEnabled)
        .sampleTimeout(sampleTimeout)
        .bluetoothEnabled(bluetoothEnabled)
        .motionEnabled(motionEnabled)
        .stopDetectionEnabled(stopDetectionEnabled)
        .build();
  }

  /**
   * Resets all fourteen fields to null, which matches a new object from the no-argument
   * constructor.
   */
  public void clear()
  {
    this.enabled = null;
    this.minTime = null;
    this.minDistance = null;
    this.maxDistance = null;
    this.priority = null;
    this.accuracy = null;
    this.sampleCount = null;
    this.maxSamples = null;
    this.sampleTimeout = null;
    this.lowPowerEnabled = null;
    this.threshold = null;
    this.bluetoothEnabled = null;
    this.motionEnabled = null;
    this.stopDetectionEnabled = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws AdException
  {
    VehicleDetectionConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return VehicleDetectionConfigJson.toJson(this);
  }

  /**
   * Starts all-null and then parses, so whatever the JSON leaves out stays null. A parse failure
   * propagates out of this constructor as AdException.
   */
  public VehicleDetectionConfig(JSONObject jsonObject) throws AdException
  {
    this();
    parseFromJSON(jsonObject);
  }

  /**
   * Copies all fourteen values one to one; the settings must be non-null.
   */
  public VehicleDetectionConfig(VehicleDetectionSettings settings)
  {
    this.enabled = settings.isEnabled();
    this.lowPowerEnabled = settings.isLowPowerEnabled();
    this.minTime = settings.getMinTime();
    this.minDistance = settings.getMinDistance();
    this.maxDistance = settings.getMaxDistance();
    this.priority = settings.getPriority();
    this.accuracy = settings.getAccuracy();
    this.sampleCount = settings.getSampleCount();
    this.maxSamples = settings.getMaxSamples();
    this.threshold = settings.getThreshold();
    this.sampleTimeout = settings.getSampleTimeout();
    this.bluetoothEnabled = settings.isBluetoothEnabled();
    this.motionEnabled = settings.isMotionEnabled();
    this.stopDetectionEnabled = settings.isStopDetectionEnabled();
  }

}
