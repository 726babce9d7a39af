/*
 * Holds user-activity options, a timeout and three switches, as nullable fields. It converts them
 * to and from UserActivitySettings and delegates JSON to UserActivityConfigJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class UserActivityConfig
    implements JsonSerializable
{

  Long timeout;

  Boolean enabled;

  Boolean updatesEnabled;

  Boolean notificationsEnabled;

  public UserActivityConfig()
  {
  }

  /**
   * Unset fields reach the builder as null; nothing is defaulted here.
   */
  public UserActivitySettings build()
  {
    return new UserActivitySettings.UserActivitySettingsBuilder().timeout(timeout)
        .enabled(enabled)
        .updatesEnabled(updatesEnabled)
        .notificationsEnabled(notificationsEnabled)
        .build();
  }

  /**
   * Sets all four fields back to null, the state a newly constructed object has.
   */
  public void clear()
  {
    this.timeout = null;
    this.enabled = null;
    this.updatesEnabled = null;
    this.notificationsEnabled = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws AdException
  {
    UserActivityConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return UserActivityConfigJson.toJson(this);
  }


  /**
   * The settings must be non-null; each value is copied one to one.
   */
  public UserActivityConfig(UserActivitySettings settings)
  {
    this.timeout = settings.getTimeout();
    this.enabled = settings.isEnabled();
    this.updatesEnabled = settings.isUpdatesEnabled();
    this.notificationsEnabled = settings.isNotificationsEnabled();
  }

}
