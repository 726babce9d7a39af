package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON bridge for UserSession carrying id, start and end times. Field names and the format come
 * from UserSessionAdapterParser.
 */
public class UserSessionAdapter implements JsonSerializable
{
  //region Fields
  String sessionId;
  long startTime;
  long endTime;
  //endregion

  //region Constructor
  public UserSessionAdapter()
  {

  }
  //endregion

  //region JSON
  @Override
  public void parseFromJSON(JSONObject json) throws AdException
  {
    UserSessionAdapterParser.fromJSON(this, json);
  }

  @Override
  public JSONObject parseToJSON() throws AdException
  {
    return UserSessionAdapterParser.toJSON(this);
  }

  /**
   * Create a JSON String from a UserSession.
   *
   * @param session the session object
   * @return the JSON String
   * @throws AdException if the session cannot be converted to JSON
   */
  public static String toJsonString(UserSession session) throws AdException
  {
    // The string is whatever UserSessionAdapterParser.toJSON produces for the copied id and times.
    return new UserSessionAdapter(session).parseToJSON().toString();
  }

  /**
   * Create a UserSession form a JSON represented as a String.
   *
   * @param json the JSON string
   * @return a user session
   * @throws AdException in case of JSONException.
   */
  public static UserSession fromJsonString(String json) throws AdException
  {
    try
    {
      // Malformed text raises JSONException, rethrown as AdException so callers handle a single
      // type. UserSessionDatabase relies on this to drop bad entries.
      return new UserSessionAdapter(new JSONObject(json))
          .toSession();
    }
    catch (JSONException e)
    {
      throw new AdException("UserSessionAdapter has failed", e);
    }
  }
  //endregion

  //region Helper Methods
  private UserSessionAdapter(JSONObject object) throws AdException
  {
    UserSessionAdapterParser.fromJSON(this, object);
  }

  private UserSessionAdapter(UserSession session) throws AdException
  {
    this.sessionId = session.getId();
    this.startTime = session.getStartTime();
    this.endTime = session.getEndTime();
  }

  private UserSession toSession()
  {
    return new UserSession(sessionId, startTime, endTime);
  }
  //endregion
}
