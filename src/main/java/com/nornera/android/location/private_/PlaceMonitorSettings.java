/*
 * A snapshot of the place monitor's tuning values in final fields, filled only through
 * PlaceMonitorSettingsBuilder; toBuilder copies them into a new builder so a caller can change a
 * few values and build again. Each field is nullable. Most getters hand back the raw value, while
 * the backoff, the three sets and the two long helpers substitute defaults. The builder's
 * setRefreshInterval and setAccuracyWindow write latency and dwellTime, the same fields that
 * getRefreshInterval and getAccuracyWindow read.
 */
package com.nornera.android.location.private_;

import java.util.Collections;
import java.util.Set;

/**
 * Settings of the place (geofence) monitor. Null values mean "not set"; the backoff not set reads 1 (linear),
 * a collection not set reads empty.
 */
public class PlaceMonitorSettings
{
  /**
   * Boxed types keep "not set" (null) apart from zero or false. Callers that unbox a Boolean or
   * number getter must check for null first.
   */
  private final Boolean enabled;
  private final Boolean transitGeofencesEnabled;
  private final Boolean passiveAlertsEnabled;
  private final Long dwellTime;
  /**
   * No check ties transitRadius to transitMaxRadius, radius to maxRadius or latency to maxLatency,
   * so any combination can be built, including a maximum below its minimum.
   */
  private final Double transitRadius;
  private final Double transitMaxRadius;
  private final Integer radius;
  private final Integer maxRadius;
  private final Long latency;
  private final Long maxLatency;
  private final Integer maxRuns;
  private final Integer expThreshold;
  private final Integer transitBackoff;
  private final Integer responsivenessDelay;
  private final Boolean activityTransitionsEnabled;
  private final Boolean sgEnabled;
  /**
   * Held by reference: the set passed to the builder is the same object stored here and returned
   * by the getter, so later changes to it show through.
   */
  private final Set<MeaningfulTimeData> meaningfulTimes;
  private final Boolean wakeupAlarmEnabled;
  private final Long geofenceDuration;
  private final Set<Transition> stationaryTransitions;
  private final Set<Transition> transitTransitions;

  /**
   * Copies each builder field. Later builder calls do not alter an instance already built, except
   * through the shared sets.
   */
  private PlaceMonitorSettings(PlaceMonitorSettingsBuilder builder)
  {
    this.enabled = builder.enabled;
    this.transitGeofencesEnabled = builder.transitGeofencesEnabled;
    this.passiveAlertsEnabled = builder.passiveAlertsEnabled;
    this.dwellTime = builder.dwellTime;
    this.transitRadius = builder.transitRadius;
    this.transitMaxRadius = builder.transitMaxRadius;
    this.radius = builder.radius;
    this.maxRadius = builder.maxRadius;
    this.latency = builder.latency;
    this.maxLatency = builder.maxLatency;
    this.maxRuns = builder.maxRuns;
    this.expThreshold = builder.expThreshold;
    this.transitBackoff = builder.transitBackoff;
    this.responsivenessDelay = builder.responsivenessDelay;
    this.activityTransitionsEnabled = builder.activityTransitionsEnabled;
    this.sgEnabled = builder.sgEnabled;
    this.meaningfulTimes = builder.meaningfulTimes;
    this.wakeupAlarmEnabled = builder.wakeupAlarmEnabled;
    this.geofenceDuration = builder.geofenceDuration;
    this.stationaryTransitions = builder.stationaryTransitions;
    this.transitTransitions = builder.transitTransitions;
  }

  public Boolean isEnabled()
  {
    return enabled;
  }

  public Boolean isTransitGeofencesEnabled()
  {
    return transitGeofencesEnabled;
  }

  public Boolean isPassiveAlertsEnabled()
  {
    return passiveAlertsEnabled;
  }

  public Long getDwellTime()
  {
    return dwellTime;
  }

  public Double getTransitRadius()
  {
    return transitRadius;
  }

  public Double getTransitMaxRadius()
  {
    return transitMaxRadius;
  }

  public Integer getRadius()
  {
    return radius;
  }

  public Integer getMaxRadius()
  {
    return maxRadius;
  }

  public Long getLatency()
  {
    return latency;
  }

  public Long getMaxLatency()
  {
    return maxLatency;
  }

  /** The sanitizer's refresh interval is the latency read from "latency"; 0 when none is set. */
  public long getRefreshInterval()
  {
    return latency != null ? latency : 0L;
  }

  /** The sanitizer's accuracy window is the dwell time read from "dwell_time"; 0 when none is set. */
  public long getAccuracyWindow()
  {
    return dwellTime != null ? dwellTime : 0L;
  }

  /**
   * Reads the fields, not the getters, so a backoff or set that is null stays null in the builder
   * instead of turning into 1 or an empty set. The sets are passed on as the same objects.
   */
  public PlaceMonitorSettingsBuilder toBuilder()
  {
    return new PlaceMonitorSettingsBuilder().enabled(enabled).transitGeofencesEnabled(transitGeofencesEnabled)
        .passiveAlertsEnabled(passiveAlertsEnabled).dwellTime(dwellTime).transitRadius(transitRadius)
        .transitMaxRadius(transitMaxRadius).radius(radius).maxRadius(maxRadius).latency(latency)
        .maxLatency(maxLatency).maxRuns(maxRuns).expThreshold(expThreshold).transitBackoff(transitBackoff)
        .responsivenessDelay(responsivenessDelay).activityTransitionsEnabled(activityTransitionsEnabled)
        .sgEnabled(sgEnabled).meaningfulTimes(meaningfulTimes).wakeupAlarmEnabled(wakeupAlarmEnabled)
        .geofenceDuration(geofenceDuration).stationaryTransitions(stationaryTransitions)
        .transitTransitions(transitTransitions);
  }

  public Integer getMaxRuns()
  {
    return maxRuns;
  }

  public Integer getExpThreshold()
  {
    return expThreshold;
  }

  public Integer getTransitBackoff()
  {
    // Any set value comes back unchanged, including 0 or a negative number. Although declared
    // Integer, this getter never returns null, so unboxing it cannot throw.
    return transitBackoff != null ? transitBackoff : 1;
  }

  public Integer getResponsivenessDelay()
  {
    return responsivenessDelay;
  }

  public Boolean isActivityTransitionsEnabled()
  {
    return activityTransitionsEnabled;
  }

  public Boolean isSgEnabled()
  {
    return sgEnabled;
  }

  public Set<MeaningfulTimeData> getMeaningfulTimes()
  {
    // The Collections.emptySet fallback is immutable, so callers that add to it get
    // UnsupportedOperationException. A set that was supplied comes back as is.
    return meaningfulTimes != null ? meaningfulTimes : Collections.<MeaningfulTimeData>emptySet();
  }

  public Boolean isWakeupAlarmEnabled()
  {
    return wakeupAlarmEnabled;
  }

  public Long getGeofenceDuration()
  {
    return geofenceDuration;
  }

  public Set<Transition> getStationaryTransitions()
  {
    // Transition defines equals and hashCode by value, so a hash-based set here keeps each
    // activity-and-transition pair once.
    return stationaryTransitions != null ? stationaryTransitions : Collections.<Transition>emptySet();
  }

  public Set<Transition> getTransitTransitions()
  {
    return transitTransitions != null ? transitTransitions : Collections.<Transition>emptySet();
  }

  /**
   * Fields start null. Each setter returns the builder for chaining, and the last call for a field
   * wins.
   */
  public static class PlaceMonitorSettingsBuilder
  {
    private Boolean enabled;
    private Boolean transitGeofencesEnabled;
    private Boolean passiveAlertsEnabled;
    private Long dwellTime;
    private Double transitRadius;
    private Double transitMaxRadius;
    private Integer radius;
    private Integer maxRadius;
    private Long latency;
    private Long maxLatency;
    private Integer maxRuns;
    private Integer expThreshold;
    private Integer transitBackoff;
    private Integer responsivenessDelay;
    private Boolean activityTransitionsEnabled;
    private Boolean sgEnabled;
    /**
     * Stored as given, with no copy, so the same set ends up in every instance built from this
     * builder.
     */
    private Set<MeaningfulTimeData> meaningfulTimes;
    private Boolean wakeupAlarmEnabled;
    private Long geofenceDuration;
    private Set<Transition> stationaryTransitions;
    private Set<Transition> transitTransitions;

    public PlaceMonitorSettingsBuilder enabled(Boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    public PlaceMonitorSettingsBuilder transitGeofencesEnabled(Boolean transitGeofencesEnabled)
    {
      this.transitGeofencesEnabled = transitGeofencesEnabled;
      return this;
    }

    public PlaceMonitorSettingsBuilder passiveAlertsEnabled(Boolean passiveAlertsEnabled)
    {
      this.passiveAlertsEnabled = passiveAlertsEnabled;
      return this;
    }

    public PlaceMonitorSettingsBuilder dwellTime(Long dwellTime)
    {
      this.dwellTime = dwellTime;
      return this;
    }

    public PlaceMonitorSettingsBuilder transitRadius(Double transitRadius)
    {
      this.transitRadius = transitRadius;
      return this;
    }

    public PlaceMonitorSettingsBuilder transitMaxRadius(Double transitMaxRadius)
    {
      this.transitMaxRadius = transitMaxRadius;
      return this;
    }

    public PlaceMonitorSettingsBuilder radius(Integer radius)
    {
      this.radius = radius;
      return this;
    }

    public PlaceMonitorSettingsBuilder maxRadius(Integer maxRadius)
    {
      this.maxRadius = maxRadius;
      return this;
    }

    public PlaceMonitorSettingsBuilder latency(Long latency)
    {
      this.latency = latency;
      return this;
    }

    public PlaceMonitorSettingsBuilder maxLatency(Long maxLatency)
    {
      this.maxLatency = maxLatency;
      return this;
    }

    /**
     * Alias for latency. Its primitive parameter can only set a value; clearing latency back to
     * not-set takes latency(null). When both are called, the later call wins.
     */
    public PlaceMonitorSettingsBuilder setRefreshInterval(long refreshInterval)
    {
      return latency(refreshInterval);
    }

    /**
     * Alias for dwellTime, which getAccuracyWindow reads back. As with setRefreshInterval, the
     * primitive argument cannot clear the value.
     */
    public PlaceMonitorSettingsBuilder setAccuracyWindow(long accuracyWindow)
    {
      return dwellTime(accuracyWindow);
    }

    public PlaceMonitorSettingsBuilder maxRuns(Integer maxRuns)
    {
      this.maxRuns = maxRuns;
      return this;
    }

    public PlaceMonitorSettingsBuilder expThreshold(Integer expThreshold)
    {
      this.expThreshold = expThreshold;
      return this;
    }

    public PlaceMonitorSettingsBuilder transitBackoff(Integer transitBackoff)
    {
      this.transitBackoff = transitBackoff;
      return this;
    }

    public PlaceMonitorSettingsBuilder responsivenessDelay(Integer responsivenessDelay)
    {
      this.responsivenessDelay = responsivenessDelay;
      return this;
    }

    public PlaceMonitorSettingsBuilder activityTransitionsEnabled(Boolean activityTransitionsEnabled)
    {
      this.activityTransitionsEnabled = activityTransitionsEnabled;
      return this;
    }

    public PlaceMonitorSettingsBuilder sgEnabled(Boolean sgEnabled)
    {
      this.sgEnabled = sgEnabled;
      return this;
    }

    public PlaceMonitorSettingsBuilder meaningfulTimes(Set<MeaningfulTimeData> meaningfulTimes)
    {
      this.meaningfulTimes = meaningfulTimes;
      return this;
    }

    public PlaceMonitorSettingsBuilder wakeupAlarmEnabled(Boolean wakeupAlarmEnabled)
    {
      this.wakeupAlarmEnabled = wakeupAlarmEnabled;
      return this;
    }

    public PlaceMonitorSettingsBuilder geofenceDuration(Long geofenceDuration)
    {
      this.geofenceDuration = geofenceDuration;
      return this;
    }

    public PlaceMonitorSettingsBuilder stationaryTransitions(Set<Transition> stationaryTransitions)
    {
      this.stationaryTransitions = stationaryTransitions;
      return this;
    }

    public PlaceMonitorSettingsBuilder transitTransitions(Set<Transition> transitTransitions)
    {
      this.transitTransitions = transitTransitions;
      return this;
    }

    /**
     * May be called again after further setter calls. Each call makes a new instance from the
     * builder's current fields, with no validation, so a builder with every field null still
     * builds.
     */
    public PlaceMonitorSettings build()
    {
      return new PlaceMonitorSettings(this);
    }
  }
}
