package com.nornera.android.location.private_;

/**
 * A session of use (of the app, or of one screen): its id or screen name, and its start and end
 * times in milliseconds.
 */
public class UserSession
{
  private final String id;
  private final long startTime;
  private long endTime;

  public UserSession(String id, long startTime, long endTime)
  {
    this.id = id;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public String getId()
  {
    return id;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getEndTime()
  {
    return endTime;
  }

  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }
}
