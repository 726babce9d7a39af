/*
 * Holds the place-monitor options in nullable wrapper fields, so that "not set" can be told apart
 * from a real value. It converts between this mutable form, the PlaceMonitorSettings built from
 * it, and JSON. build() turns the lists and sets of helper objects into the settings' own types
 * and the backoff name into a numeric code; the settings constructor does the reverse. JSON work
 * is handed to PlaceMonitorConfigJson, which reads and writes these package-private fields
 * directly.
 */
package com.nornera.android.location.private_;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class PlaceMonitorConfig
    implements JsonSerializable
{
  Boolean enabled;

  Boolean transitGeofencesEnabled;

  Boolean passiveAlertsEnabled;

  Long dwellTime;

  Double transitRadius;

  Double transitMaxRadius;

  Integer radius;

  Integer maxRadius;

  Long latency;

  Long maxLatency;

  Integer maxRuns;

  Integer expThreshold;

  /**
   * Available values are "linear" and "constant"
   */
  String transitBackoff;

  Integer responsivenessDelay;
  Boolean activityTransitionsEnabled;
  Boolean sgEnabled;
  /**
   * Kept as a List here, but build() copies it into a Set, so the order of entries is not carried
   * into the settings.
   */
  List<ValuePair> meaningfulTimes;

  Boolean wakeupAlarmEnabled;

  Long geofenceDuration;

  /**
   * Both transition collections are sets; the JSON reader also fills them into HashSets.
   */
  Set<ActivityTransitionInfo> stationaryTransitions;

  Set<ActivityTransitionInfo> transitTransitions;

  public PlaceMonitorConfig()
  {
  }

  // "constant" maps to 0, any other name to 1
  private Integer backoffCode()
  {
    // A null name is returned as null, so the builder receives no backoff value. An unrecognised
    // name such as "exponential" ends up identical to "linear" once built.
    if (this.transitBackoff != null)
    {
      Integer backoffCode;
      switch (this.transitBackoff)
      {
        case "constant":
          backoffCode = 0;
          break;
        case "linear":
          backoffCode = 1;
          break;
        default:
          backoffCode = 1;
          break;
      }
      return backoffCode;
    }
    return null;
  }

  /**
   * Null collections stay null rather than becoming empty sets, so the builder can tell an unset
   * collection from an empty one. Converted entries go into HashSets, so two entries whose
   * converted values are equal collapse into one.
   */
  public PlaceMonitorSettings build()
  {
    Set<MeaningfulTimeData> meaningful = null;
    Set<Transition> stationary = null;
    Set<Transition> transit = null;

    if (meaningfulTimes != null)
    {
      meaningful = new HashSet<>();
      for (ValuePair mt : meaningfulTimes)
      {
        meaningful.add(mt.toPair());
      }
    }

    if (stationaryTransitions != null)
    {
      stationary = new HashSet<>();
      for (ActivityTransitionInfo act : stationaryTransitions)
      {
        stationary.add(act.toActivityRecord());
      }
    }
    if (transitTransitions != null)
    {
      transit = new HashSet<>();
      for (ActivityTransitionInfo act : transitTransitions)
      {
        transit.add(act.toActivityRecord());
      }
    }
    Integer backoff = this.backoffCode();
    return new PlaceMonitorSettings.PlaceMonitorSettingsBuilder().enabled(enabled)
        .dwellTime(dwellTime)
        .transitRadius(transitRadius)
        .transitMaxRadius(transitMaxRadius)
        .radius(radius)
        .maxRadius(maxRadius)
        .latency(latency)
        .maxLatency(maxLatency)
        .maxRuns(maxRuns)
        .expThreshold(expThreshold)
        .transitBackoff(backoff)
        .meaningfulTimes(meaningful)
        .wakeupAlarmEnabled(wakeupAlarmEnabled)
        .geofenceDuration(geofenceDuration)
        .responsivenessDelay(responsivenessDelay)
        .sgEnabled(sgEnabled)
        .stationaryTransitions(stationary)
        .transitTransitions(transit)
        .activityTransitionsEnabled(activityTransitionsEnabled)
        .passiveAlertsEnabled(passiveAlertsEnabled)
        .transitGeofencesEnabled(transitGeofencesEnabled)
        .build();
  }

  /**
   * Resets all 21 fields to null, the same state a new object has. fromJson only overwrites keys
   * present in the JSON, so clearing first keeps old values from carrying over into a reload.
   */
  public void clear()
  {
    this.enabled = null;
    this.dwellTime = null;
    this.transitRadius = null;
    this.transitBackoff = null;
    this.transitGeofencesEnabled = null;
    this.transitMaxRadius = null;
    this.radius = null;
    this.maxRadius = null;
    this.latency = null;
    this.maxLatency = null;
    this.maxRuns = null;
    this.expThreshold = null;
    this.meaningfulTimes = null;
    this.responsivenessDelay = null;
    this.sgEnabled = null;
    this.stationaryTransitions = null;
    this.transitTransitions = null;
    this.activityTransitionsEnabled = null;
    this.passiveAlertsEnabled = null;
    this.wakeupAlarmEnabled = null;
    this.geofenceDuration = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws AdException
  {
    PlaceMonitorConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return PlaceMonitorConfigJson.toJson(this);
  }

  /**
   * Starts from an all-null object, so any key missing from the JSON stays null.
   */
  public PlaceMonitorConfig(JSONObject jsonObject) throws AdException
  {
    this();
    parseFromJSON(jsonObject);
  }

  /**
   * Reverses backoffCode for the known codes. 0 gives "constant"; 1 or any other code, say 7,
   * gives "linear" through the initial value. The result is therefore never null.
   */
  static String backoffName(int code)
  {
    String name = "linear";
    switch (code)
    {
      case 0:
        name = "constant";
        break;
      case 1:
        name = "linear";
        break;
    }
    return name;
  }

  /**
   * The three collection getters are iterated directly, so each must return a non-null collection.
   * All three collections are always created here, even when empty, whereas the JSON reader leaves
   * them null when their keys are absent.
   */
  public PlaceMonitorConfig(PlaceMonitorSettings settings)
  {
    this.enabled = settings.isEnabled();
    this.transitGeofencesEnabled = settings.isTransitGeofencesEnabled();
    this.passiveAlertsEnabled = settings.isPassiveAlertsEnabled();
    this.dwellTime = settings.getDwellTime();
    this.transitRadius = settings.getTransitRadius();
    this.transitMaxRadius = settings.getTransitMaxRadius();
    this.radius = settings.getRadius();
    this.maxRadius = settings.getMaxRadius();
    this.latency = settings.getLatency();
    this.maxLatency = settings.getMaxLatency();
    this.maxRuns = settings.getMaxRuns();
    this.expThreshold = settings.getExpThreshold();
    this.transitBackoff = backoffName(settings.getTransitBackoff());
    this.responsivenessDelay = settings.getResponsivenessDelay();
    this.activityTransitionsEnabled = settings.isActivityTransitionsEnabled();
    this.sgEnabled = settings.isSgEnabled();
    this.meaningfulTimes = new ArrayList();
    this.wakeupAlarmEnabled = settings.isWakeupAlarmEnabled();
    this.geofenceDuration = settings.getGeofenceDuration();
    for (MeaningfulTimeData mt : settings.getMeaningfulTimes())
    {
      this.meaningfulTimes.add(new ValuePair(mt));
    }
    this.stationaryTransitions = new HashSet<>();
    for (Transition act : settings.getStationaryTransitions())
    {
      this.stationaryTransitions.add(new ActivityTransitionInfo(act));
    }
    this.transitTransitions = new HashSet<>();
    for (Transition act : settings.getTransitTransitions())
    {
      this.transitTransitions.add(new ActivityTransitionInfo(act));
    }

  }

}
