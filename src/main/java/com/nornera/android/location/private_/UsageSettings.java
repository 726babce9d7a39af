package com.nornera.android.location.private_;

/**
 * Sampling interval of the usage collection, in milliseconds. A null value means "not set".
 */
public class UsageSettings
{
  private final Long interval;

  public UsageSettings(Long interval)
  {
    this.interval = interval;
  }

  public Long getInterval()
  {
    return interval;
  }
}
