/*
 * Holds the nullable service switches and the idle latency, built through ServiceSettingsBuilder.
 * The builder's copy constructor lets a caller start from existing settings, change one value and
 * build a new instance. getRetryInterval and setRetryInterval read and write the same
 * idleServiceLatency field.
 */
package com.nornera.android.location.private_;

/**
 * Settings of the location service. Null values mean "not set".
 */
public class ServiceSettings
{
  /**
   * Boxed so that null means not set. The Boolean getters return that null, so callers that unbox
   * them must test for it.
   */
  private final Long idleServiceLatency;
  private final Boolean foregroundServiceEnabled;
  private final Boolean locationTrackingEnabled;
  private final Boolean jobSchedulerEnabled;

  private ServiceSettings(ServiceSettingsBuilder builder)
  {
    this.idleServiceLatency = builder.idleServiceLatency;
    this.foregroundServiceEnabled = builder.foregroundServiceEnabled;
    this.locationTrackingEnabled = builder.locationTrackingEnabled;
    this.jobSchedulerEnabled = builder.jobSchedulerEnabled;
  }

  public Long getIdleServiceLatency()
  {
    return idleServiceLatency;
  }

  /** The sanitizer's retry interval is the idle service latency read from "idle_serv_ls"; 0 when none is set. */
  public long getRetryInterval()
  {
    return idleServiceLatency != null ? idleServiceLatency : 0L;
  }

  public Boolean isForegroundServiceEnabled()
  {
    return foregroundServiceEnabled;
  }

  public Boolean isLocationTrackingEnabled()
  {
    return locationTrackingEnabled;
  }

  public Boolean isJobSchedulerEnabled()
  {
    return jobSchedulerEnabled;
  }

  public static class ServiceSettingsBuilder
  {
    private Long idleServiceLatency;
    private Boolean foregroundServiceEnabled;
    private Boolean locationTrackingEnabled;
    private Boolean jobSchedulerEnabled;

    public ServiceSettingsBuilder()
    {
    }

    /**
     * Copies all four fields, so only values changed afterwards differ in the next build. A null
     * settings argument throws NullPointerException on the first read.
     */
    public ServiceSettingsBuilder(ServiceSettings settings)
    {
      this.idleServiceLatency = settings.idleServiceLatency;
      this.foregroundServiceEnabled = settings.foregroundServiceEnabled;
      this.locationTrackingEnabled = settings.locationTrackingEnabled;
      this.jobSchedulerEnabled = settings.jobSchedulerEnabled;
    }

    public ServiceSettingsBuilder idleServiceLatency(Long idleServiceLatency)
    {
      this.idleServiceLatency = idleServiceLatency;
      return this;
    }

    /**
     * Alias for idleServiceLatency. Its primitive parameter cannot reset the value to not-set,
     * which takes idleServiceLatency(null).
     */
    public ServiceSettingsBuilder setRetryInterval(long retryInterval)
    {
      return idleServiceLatency(retryInterval);
    }

    public ServiceSettingsBuilder foregroundServiceEnabled(Boolean foregroundServiceEnabled)
    {
      this.foregroundServiceEnabled = foregroundServiceEnabled;
      return this;
    }

    public ServiceSettingsBuilder locationTrackingEnabled(Boolean locationTrackingEnabled)
    {
      this.locationTrackingEnabled = locationTrackingEnabled;
      return this;
    }

    public ServiceSettingsBuilder jobSchedulerEnabled(Boolean jobSchedulerEnabled)
    {
      this.jobSchedulerEnabled = jobSchedulerEnabled;
      return this;
    }

    /**
     * Each call yields a new instance from the current fields, so the builder can be reused.
     */
    public ServiceSettings build()
    {
      return new ServiceSettings(this);
    }
  }
}
