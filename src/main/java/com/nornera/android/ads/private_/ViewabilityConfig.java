/*
 * Stores viewability thresholds: a display delay for ordinary ads, one for video ads, and the
 * share of the view that must be visible. Both constructors give 1000 ms, 2000 ms and 0.5 for
 * anything unset. equals and hashCode use all three values.
 */
package com.nornera.android.ads.private_;

public class ViewabilityConfig
{
  private int visibleDelayMs;
  private int videoVisibleDelayMs;
  private float visibleAreaRatio;

  /**
   * Restores the defaults; the no-argument constructor relies on this.
   */
  public void reset()
  {
    this.visibleDelayMs = 1000;
    this.videoVisibleDelayMs = 2000;
    this.visibleAreaRatio = 0.5F;
  }

  public int getVisibleDelay()
  {
    return this.visibleDelayMs;
  }

  public int getVideoVisibleDelay()
  {
    return this.videoVisibleDelayMs;
  }

  /**
   * Turns the ratio into a whole percent by truncation: 0.5 gives 50 and 0.755 gives 75.
   */
  public int getVisibleAreaPercent()
  {
    return (int)(this.visibleAreaRatio * 100.0F);
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }
    else if(o != null && this.getClass() == o.getClass())
    {
      ViewabilityConfig that = (ViewabilityConfig)o;
      if(this.visibleDelayMs != that.visibleDelayMs)
      {
        return false;
      }
      else if(this.videoVisibleDelayMs != that.videoVisibleDelayMs)
      {
        return false;
      }
      else
      {
        // Float.compare treats NaN as equal to itself and tells 0.0 apart from -0.0.
        return Float.compare(that.visibleAreaRatio, this.visibleAreaRatio) == 0;
      }
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    int result = this.visibleDelayMs;
    result = 31 * result + this.videoVisibleDelayMs;
    result = 31 * result + (this.visibleAreaRatio != 0.0F?Float.floatToIntBits(this.visibleAreaRatio):0);
    return result;
  }

  /**
   * Each null builder value falls back to the same default that reset uses, so a builder with no
   * setters gives a config equal to new ViewabilityConfig().
   */
  public ViewabilityConfig(ViewabilityConfig.ViewabilityConfigBuilder builder)
  {
    this.visibleDelayMs = builder.visibleDelayMs != null?builder.visibleDelayMs.intValue():1000;
    this.videoVisibleDelayMs = builder.videoVisibleDelayMs != null?builder.videoVisibleDelayMs.intValue():2000;
    this.visibleAreaRatio = builder.visibleAreaRatio != null?builder.visibleAreaRatio.floatValue():0.5F;
  }

  public ViewabilityConfig()
  {
    this.reset();
  }

  /**
   * The values are boxed so that null can mean unset.
   */
  public static class ViewabilityConfigBuilder
  {
    private Integer visibleDelayMs;
    private Integer videoVisibleDelayMs;
    private Float visibleAreaRatio;

    public ViewabilityConfigBuilder()
    {
    }

    public ViewabilityConfig.ViewabilityConfigBuilder setVisibleDelay(Integer visibleDelayMs)
    {
      this.visibleDelayMs = visibleDelayMs;
      return this;
    }

    public ViewabilityConfig.ViewabilityConfigBuilder setVideoVisibleDelay(Integer videoVisibleDelayMs)
    {
      this.videoVisibleDelayMs = videoVisibleDelayMs;
      return this;
    }

    public ViewabilityConfig.ViewabilityConfigBuilder setVisibleAreaRatio(Float visibleAreaRatio)
    {
      this.visibleAreaRatio = visibleAreaRatio;
      return this;
    }

    public ViewabilityConfig build()
    {
      return new ViewabilityConfig(this);
    }
  }
}
