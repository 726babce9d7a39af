package com.nornera.android.location.private_;

import java.util.Map;

/**
 * One Wi-Fi scan of a location request: the signal level (dBm) of each access point seen, by BSSID, and when the
 * scan was made.
 */
public class RequestConfig
{
  private final Map<String, Integer> accessPoints;
  private final long timestamp;

  public RequestConfig(Map<String, Integer> accessPoints, long timestamp)
  {
    this.accessPoints = accessPoints;
    this.timestamp = timestamp;
  }

  public Map<String, Integer> getAccessPoints()
  {
    return accessPoints;
  }

  public long getTimestamp()
  {
    return timestamp;
  }
}
