/*
 * Holds service options, an idle latency and three on/off switches, as nullable fields. It
 * converts them to ServiceSettings, builds itself from ServiceSettings, and reads and writes JSON
 * via ServiceConfigJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class ServiceConfig
    implements JsonSerializable
{
  Long idleServiceLatency;
  Boolean foregroundServiceEnabled;
  Boolean locationTrackingEnabled;
  Boolean jobSchedulerEnabled;

  public ServiceConfig()
  {
  }

  /**
   * Null fields reach the builder as null; no defaults are applied here.
   */
  public ServiceSettings build()
  {
    return new ServiceSettings.ServiceSettingsBuilder().idleServiceLatency(idleServiceLatency)
        .foregroundServiceEnabled(foregroundServiceEnabled)
        .jobSchedulerEnabled(jobSchedulerEnabled)
        .locationTrackingEnabled(locationTrackingEnabled)
        .build();
  }

  /**
   * Returns all four fields to null. ServiceConfigJson.fromJson leaves missing keys untouched, so
   * clearing before a reload drops the old values.
   */
  public void clear()
  {
    this.idleServiceLatency = null;
    this.foregroundServiceEnabled = null;
    this.locationTrackingEnabled = null;
    this.jobSchedulerEnabled = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws AdException
  {
    ServiceConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return ServiceConfigJson.toJson(this);
  }

  /**
   * The settings must be non-null; each value is copied one to one.
   */
  public ServiceConfig(ServiceSettings settings)
  {
    this.idleServiceLatency = settings.getIdleServiceLatency();
    this.foregroundServiceEnabled = settings.isForegroundServiceEnabled();
    this.locationTrackingEnabled = settings.isLocationTrackingEnabled();
    this.jobSchedulerEnabled = settings.isJobSchedulerEnabled();
  }

}
