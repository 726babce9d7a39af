/*
 * Immutable set of vehicle-detection options built through the nested
 * VehicleDetectionSettingsBuilder. Each setter stores a boxed value and returns the builder for
 * chaining. build copies the builder's values into a new settings object whose getters return them
 * as they are. The fields have the same names as those VehicleDetectionConfigJson reads and
 * writes, but they stay boxed, so an option the builder was never given reads back as null instead
 * of a default.
 */
package com.nornera.android.location.private_;

/**
 * Settings of the detection of travel in a vehicle. Null values mean "not set".
 */
public class VehicleDetectionSettings
{
  /**
   * Boxed, so there are three states: true, false, and null for not set. Unboxing a null, for
   * example in if (settings.isEnabled()), throws a NullPointerException, so callers must check
   * first.
   */
  private final Boolean enabled;
  private final Boolean lowPowerEnabled;
  /**
   * Long, like the "min_time" value VehicleDetectionConfigJson reads with getLong.
   */
  private final Long minTime;
  /**
   * Float, like the narrowed "min_distance" and "max_distance" values of the JSON config.
   */
  private final Float minDistance;
  private final Float maxDistance;
  private final Integer priority;
  private final Integer accuracy;
  private final Integer sampleCount;
  private final Integer maxSamples;
  /**
   * Float, like the narrowed "threshold" value of the JSON config.
   */
  private final Float threshold;
  private final Integer sampleTimeout;
  private final Boolean bluetoothEnabled;
  private final Boolean motionEnabled;
  private final Boolean stopDetectionEnabled;

  /**
   * Private so that only build can create instances. Each value is copied once, so later builder
   * calls do not change a settings object that was already built.
   */
  private VehicleDetectionSettings(VehicleDetectionSettingsBuilder builder)
  {
    this.enabled = builder.enabled;
    this.lowPowerEnabled = builder.lowPowerEnabled;
    this.minTime = builder.minTime;
    this.minDistance = builder.minDistance;
    this.maxDistance = builder.maxDistance;
    this.priority = builder.priority;
    this.accuracy = builder.accuracy;
    this.sampleCount = builder.sampleCount;
    this.maxSamples = builder.maxSamples;
    this.threshold = builder.threshold;
    this.sampleTimeout = builder.sampleTimeout;
    this.bluetoothEnabled = builder.bluetoothEnabled;
    this.motionEnabled = builder.motionEnabled;
    this.stopDetectionEnabled = builder.stopDetectionEnabled;
  }

  /**
   * Returns a Boolean rather than a boolean, and null means the option was never set.
   */
  public Boolean isEnabled()
  {
    return enabled;
  }

  public Boolean isLowPowerEnabled()
  {
    return lowPowerEnabled;
  }

  /**
   * Null when no minimum time was given to the builder.
   */
  public Long getMinTime()
  {
    return minTime;
  }

  public Float getMinDistance()
  {
    return minDistance;
  }

  public Float getMaxDistance()
  {
    return maxDistance;
  }

  public Integer getPriority()
  {
    return priority;
  }

  public Integer getAccuracy()
  {
    return accuracy;
  }

  public Integer getSampleCount()
  {
    return sampleCount;
  }

  public Integer getMaxSamples()
  {
    return maxSamples;
  }

  public Float getThreshold()
  {
    return threshold;
  }

  public Integer getSampleTimeout()
  {
    return sampleTimeout;
  }

  public Boolean isBluetoothEnabled()
  {
    return bluetoothEnabled;
  }

  public Boolean isMotionEnabled()
  {
    return motionEnabled;
  }

  public Boolean isStopDetectionEnabled()
  {
    return stopDetectionEnabled;
  }

  /**
   * Mutable builder whose fields all start null. A setter may be called any number of times and
   * the last value wins. Passing null clears a value back to not set.
   */
  public static class VehicleDetectionSettingsBuilder
  {
    private Boolean enabled;
    private Boolean lowPowerEnabled;
    private Long minTime;
    private Float minDistance;
    private Float maxDistance;
    private Integer priority;
    private Integer accuracy;
    private Integer sampleCount;
    private Integer maxSamples;
    private Float threshold;
    private Integer sampleTimeout;
    private Boolean bluetoothEnabled;
    private Boolean motionEnabled;
    private Boolean stopDetectionEnabled;

    /**
     * Returns this so calls can chain, for example new
     * VehicleDetectionSettingsBuilder().enabled(true).minTime(5000L).build().
     */
    public VehicleDetectionSettingsBuilder enabled(Boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    public VehicleDetectionSettingsBuilder lowPowerEnabled(Boolean lowPowerEnabled)
    {
      this.lowPowerEnabled = lowPowerEnabled;
      return this;
    }

    public VehicleDetectionSettingsBuilder minTime(Long minTime)
    {
      this.minTime = minTime;
      return this;
    }

    public VehicleDetectionSettingsBuilder minDistance(Float minDistance)
    {
      this.minDistance = minDistance;
      return this;
    }

    public VehicleDetectionSettingsBuilder maxDistance(Float maxDistance)
    {
      this.maxDistance = maxDistance;
      return this;
    }

    public VehicleDetectionSettingsBuilder priority(Integer priority)
    {
      this.priority = priority;
      return this;
    }

    public VehicleDetectionSettingsBuilder accuracy(Integer accuracy)
    {
      this.accuracy = accuracy;
      return this;
    }

    public VehicleDetectionSettingsBuilder sampleCount(Integer sampleCount)
    {
      this.sampleCount = sampleCount;
      return this;
    }

    public VehicleDetectionSettingsBuilder maxSamples(Integer maxSamples)
    {
      this.maxSamples = maxSamples;
      return this;
    }

    public VehicleDetectionSettingsBuilder threshold(Float threshold)
    {
      this.threshold = threshold;
      return this;
    }

    public VehicleDetectionSettingsBuilder sampleTimeout(Integer sampleTimeout)
    {
      this.sampleTimeout = sampleTimeout;
      return this;
    }

    public VehicleDetectionSettingsBuilder bluetoothEnabled(Boolean bluetoothEnabled)
    {
      this.bluetoothEnabled = bluetoothEnabled;
      return this;
    }

    public VehicleDetectionSettingsBuilder motionEnabled(Boolean motionEnabled)
    {
      this.motionEnabled = motionEnabled;
      return this;
    }

    public VehicleDetectionSettingsBuilder stopDetectionEnabled(Boolean stopDetectionEnabled)
    {
      this.stopDetectionEnabled = stopDetectionEnabled;
      return this;
    }

    /**
     * Each call makes a new settings object from the current values, so one builder can produce
     * several snapshots.
     */
    public VehicleDetectionSettings build()
    {
      return new VehicleDetectionSettings(this);
    }
  }
}
