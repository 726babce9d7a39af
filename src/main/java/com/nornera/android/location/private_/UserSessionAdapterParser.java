/*
 * Converts a UserSessionAdapter's session id, start time and end time to and from a JSONObject
 * under "session_id", "start_time" and "end_time", and both directions wrap any JSONException in
 * an AdException.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes UserSessionAdapter as JSON.
 */
final class UserSessionAdapterParser
{
  /**
   * Private so the class is used only through its static methods.
   */
  private UserSessionAdapterParser()
  {
  }

  static JSONObject toJSON(UserSessionAdapter session) throws AdException
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("session_id", session.sessionId);
      json.put("start_time", session.startTime);
      json.put("end_time", session.endTime);
      return json;
    }
    catch (JSONException e)
    {
      throw new AdException("UserSessionAdapter has failed", e);
    }
  }

  static void fromJSON(UserSessionAdapter session, JSONObject json) throws AdException
  {
    try
    {
      // Fills the given session in place. getString and getLong throw when a key is missing or
      // cannot be converted, and any field read before the failing key has already been changed by
      // then.
      session.sessionId = json.getString("session_id");
      session.startTime = json.getLong("start_time");
      session.endTime = json.getLong("end_time");
    }
    catch (JSONException e)
    {
      throw new AdException("UserSessionAdapter has failed", e);
    }
  }
}
