/*
 * Holds the nullable activity recognition settings in final fields. Instances are made only
 * through UserActivitySettingsBuilder, since the constructor is private.
 */
package com.nornera.android.location.private_;

/**
 * Settings of activity recognition. Null values mean "not set".
 */
public class UserActivitySettings
{
  /**
   * Boxed so that null means not set. The getters return it as is, so a caller that unboxes
   * isEnabled or the other switches must check for null.
   */
  private final Long timeout;
  private final Boolean enabled;
  private final Boolean updatesEnabled;
  private final Boolean notificationsEnabled;

  private UserActivitySettings(UserActivitySettingsBuilder builder)
  {
    this.timeout = builder.timeout;
    this.enabled = builder.enabled;
    this.updatesEnabled = builder.updatesEnabled;
    this.notificationsEnabled = builder.notificationsEnabled;
  }

  public Long getTimeout()
  {
    return timeout;
  }

  public Boolean isEnabled()
  {
    return enabled;
  }

  public Boolean isUpdatesEnabled()
  {
    return updatesEnabled;
  }

  public Boolean isNotificationsEnabled()
  {
    return notificationsEnabled;
  }

  /**
   * Has no copy constructor or toBuilder, so changing one value means setting every wanted field
   * again on a new builder. Fields start null, and the last call for a field wins.
   */
  public static class UserActivitySettingsBuilder
  {
    private Long timeout;
    private Boolean enabled;
    private Boolean updatesEnabled;
    private Boolean notificationsEnabled;

    public UserActivitySettingsBuilder timeout(Long timeout)
    {
      this.timeout = timeout;
      return this;
    }

    public UserActivitySettingsBuilder enabled(Boolean enabled)
    {
      this.enabled = enabled;
      return this;
    }

    public UserActivitySettingsBuilder updatesEnabled(Boolean updatesEnabled)
    {
      this.updatesEnabled = updatesEnabled;
      return this;
    }

    public UserActivitySettingsBuilder notificationsEnabled(Boolean notificationsEnabled)
    {
      this.notificationsEnabled = notificationsEnabled;
      return this;
    }

    /**
     * Each call makes a new instance from the current fields, so the builder can be reused.
     */
    public UserActivitySettings build()
    {
      return new UserActivitySettings(this);
    }
  }
}
