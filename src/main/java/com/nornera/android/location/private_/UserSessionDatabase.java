/*
 * Persists the last user session, the last screen session and a first-opening flag in a named
 * local database, storing sessions as JSON strings through UserSessionAdapter. Each call reopens
 * the database through the static AppContext that the constructor sets, and each write commits at
 * once. A stored session that cannot be parsed is deleted and read as null, and a session that
 * cannot be serialised is not written.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.LocalDatabases;

public class UserSessionDatabase
{
  //region Tag
  private static final String TAG = LogTag.of(UserSessionDatabase.class);
  //endregion

  public UserSessionDatabase(Context context)
  {
    // This sets a shared static context, which every later call to getDatabase reads.
    AppContext.set(context);
  }

  private LocalDatabases.Database getDatabase()
  {
    return LocalDatabases.from(AppContext.get())
        .open("com.nornera.android.location.usersession.data.local.UserSessionDb");
  }

  public UserSession getLastUserSession()
  {
    String jsonUserSession;
    try
    {
      jsonUserSession = getDatabase().getString("KEY_LAST_USER_SESSION");
      // A missing key reads as null rather than as an error.
      return (jsonUserSession != null) ? UserSessionAdapter.fromJsonString(jsonUserSession) : null;
    }
    catch (AdException e)
    {
      // The unreadable entry is removed so that later reads do not fail on it again.
      clearLastUserSession();
      return null;
    }
  }

  public void clearLastUserSession()
  {
    getDatabase().remove("KEY_LAST_USER_SESSION").commit();
  }

  public UserSession getLastScreenSession()
  {
    String jsonScreenSession;
    try
    {
      jsonScreenSession = getDatabase().getString("KEY_LAST_SCREEN_SESSION");
      return (jsonScreenSession != null) ? UserSessionAdapter.fromJsonString(jsonScreenSession) : null;
    }
    catch (AdException e)
    {
      clearLastScreenSession();
      return null;
    }
  }

  public void clearLastScreenSession()
  {
    getDatabase().remove("KEY_LAST_SCREEN_SESSION").commit();
  }

  public boolean isFirstOpeningRegistered()
  {
    return getDatabase().getBoolean("KEY_FIRST_OPENING_REGISTERED");
  }

  public void saveLastScreenSession(UserSession session)
  {
    // A null session is ignored, and whatever is already stored is left unchanged.
    if(session != null)
    {
      try
      {
        String jsonSession = UserSessionAdapter.toJsonString(session);
        getDatabase().putString("KEY_LAST_SCREEN_SESSION", jsonSession).commit();
      }
      catch (AdException ignored)
      {
      }
    }
  }


  public void saveLastUserSession(UserSession session)
  {
    // As with screen sessions, a null session or a serialisation failure leaves the stored value
    // untouched.
    if(session != null)
    {
      try
      {
        String jsonSession = UserSessionAdapter.toJsonString(session);
        getDatabase().putString("KEY_LAST_USER_SESSION", jsonSession).commit();
      }
      catch (AdException ignored)
      {
      }
    }
  }


  public void setFirstOpeningRegistered(boolean registered)
  {
    getDatabase().putBoolean("KEY_FIRST_OPENING_REGISTERED", registered).commit();
  }
}
