/*
 * Wraps one nullable dwell timeout, converting it to VisitMonitorSettings and back and delegating
 * JSON to VisitMonitorConfigJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class VisitMonitorConfig
    implements JsonSerializable
{
  Long dwellTimeout;

  public VisitMonitorConfig()
  {
  }

  public VisitMonitorSettings build()
  {
    // A null timeout is passed to the VisitMonitorSettings constructor as it is.
    return new VisitMonitorSettings(dwellTimeout);
  }

  public void clear()
  {
    this.dwellTimeout = null;
  }

  @Override
  public void parseFromJSON(JSONObject jsonObject) throws AdException
  {
    VisitMonitorConfigJson.fromJson(this, jsonObject);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return VisitMonitorConfigJson.toJson(this);
  }

  /**
   * The settings must be non-null.
   */
  public VisitMonitorConfig(VisitMonitorSettings settings)
  {
    this.dwellTimeout = settings.getDwellTimeout();
  }
}
