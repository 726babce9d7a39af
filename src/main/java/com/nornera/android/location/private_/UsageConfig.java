/*
 * Carries a single nullable interval, turns it into UsageSettings and back, and delegates JSON to
 * UsageConfigJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class UsageConfig
    implements JsonSerializable
{
  Long interval;

  public UsageConfig()
  {
  }

  public UsageSettings build()
  {
    // A null interval is passed to the UsageSettings constructor as it is.
    return new UsageSettings(interval);
  }

  public void clear()
  {
    this.interval = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws AdException
  {
    UsageConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return UsageConfigJson.toJson(this);
  }

  /**
   * The settings must be non-null.
   */
  public UsageConfig(UsageSettings settings)
  {
    this.interval = settings.getInterval();
  }

}
