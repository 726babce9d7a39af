package com.nornera.android.location.private_;

/**
 * Time, in milliseconds, a device must stay at a place before it counts as a visit. A null value means "not set".
 */
public class VisitMonitorSettings
{
  private final Long dwellTimeout;

  public VisitMonitorSettings(Long dwellTimeout)
  {
    this.dwellTimeout = dwellTimeout;
  }

  public Long getDwellTimeout()
  {
    return dwellTimeout;
  }
}
