/*
 * Immutable Wi-Fi access-point thresholds built through WifiApSettingsBuilder, whose setters store
 * values and return the builder for chaining. build copies them into a new settings object. The
 * numeric getters return null for values never set, while the two IntRange getters replace a
 * missing range with 0..0.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.IntRange;

/**
 * Thresholds on the Wi-Fi access points seen in a scan. Null values mean "not set"; a range not set reads 0..0.
 */
public class WifiApSettings
{
  private final Integer firstApNumber;
  private final Integer secondApNumber;
  private final Integer firstOrderAps;
  private final Integer secondOrderAps;
  /**
   * Doubles, unlike the Integer counts above, and null when not set.
   */
  private final Double firstApAvgLevel;
  private final Double secondApAvgLevel;
  /**
   * May be null inside the object, but getOutdoorRange and getIndoorRange never pass that null on.
   */
  private final IntRange outdoorRange;
  private final IntRange indoorRange;

  /**
   * Private so instances come only from build. Values are copied, so changing the builder later
   * leaves this object as it is.
   */
  private WifiApSettings(WifiApSettingsBuilder builder)
  {
    this.firstApNumber = builder.firstApNumber;
    this.secondApNumber = builder.secondApNumber;
    this.firstOrderAps = builder.firstOrderAps;
    this.secondOrderAps = builder.secondOrderAps;
    this.firstApAvgLevel = builder.firstApAvgLevel;
    this.secondApAvgLevel = builder.secondApAvgLevel;
    this.outdoorRange = builder.outdoorRange;
    this.indoorRange = builder.indoorRange;
  }

  public Integer getFirstApNumber()
  {
    return firstApNumber;
  }

  public Integer getSecondApNumber()
  {
    return secondApNumber;
  }

  public Integer getFirstOrderAps()
  {
    return firstOrderAps;
  }

  public Integer getSecondOrderAps()
  {
    return secondOrderAps;
  }

  public Double getFirstApAvgLevel()
  {
    return firstApAvgLevel;
  }

  public Double getSecondApAvgLevel()
  {
    return secondApAvgLevel;
  }

  /**
   * A range explicitly set to null through the builder gets the same 0..0 fallback as one never
   * set, so callers can read its bounds without a null check.
   */
  public IntRange getOutdoorRange()
  {
    return outdoorRange != null ? outdoorRange : IntRange.of(0, 0);
  }

  /**
   * Same fallback as getOutdoorRange, here for the indoor range.
   */
  public IntRange getIndoorRange()
  {
    return indoorRange != null ? indoorRange : IntRange.of(0, 0);
  }

  /**
   * All fields start null. A setter may be called again to replace a value, or with null to clear
   * it.
   */
  public static class WifiApSettingsBuilder
  {
    private Integer firstApNumber;
    private Integer secondApNumber;
    private Integer firstOrderAps;
    private Integer secondOrderAps;
    private Double firstApAvgLevel;
    private Double secondApAvgLevel;
    private IntRange outdoorRange;
    private IntRange indoorRange;

    /**
     * Returns the builder itself, for example new
     * WifiApSettingsBuilder().setFirstApNumber(3).setIndoorRange(range).build().
     */
    public WifiApSettingsBuilder setFirstApNumber(Integer firstApNumber)
    {
      this.firstApNumber = firstApNumber;
      return this;
    }

    public WifiApSettingsBuilder setSecondApNumber(Integer secondApNumber)
    {
      this.secondApNumber = secondApNumber;
      return this;
    }

    public WifiApSettingsBuilder setFirstOrderAps(Integer firstOrderAps)
    {
      this.firstOrderAps = firstOrderAps;
      return this;
    }

    public WifiApSettingsBuilder setSecondOrderAps(Integer secondOrderAps)
    {
      this.secondOrderAps = secondOrderAps;
      return this;
    }

    public WifiApSettingsBuilder setFirstApAvgLevel(Double firstApAvgLevel)
    {
      this.firstApAvgLevel = firstApAvgLevel;
      return this;
    }

    public WifiApSettingsBuilder setSecondApAvgLevel(Double secondApAvgLevel)
    {
      this.secondApAvgLevel = secondApAvgLevel;
      return this;
    }

    public WifiApSettingsBuilder setOutdoorRange(IntRange outdoorRange)
    {
      this.outdoorRange = outdoorRange;
      return this;
    }

    public WifiApSettingsBuilder setIndoorRange(IntRange indoorRange)
    {
      this.indoorRange = indoorRange;
      return this;
    }

    /**
     * Each call returns a new object holding the builder's current values.
     */
    public WifiApSettings build()
    {
      return new WifiApSettings(this);
    }
  }
}
