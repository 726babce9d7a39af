/*
 * Immutable pairing of one DetectedActivity from Play services with a timestamp, both fixed in the
 * constructor; the activity object is kept and returned as given.
 */
package com.nornera.android.location.private_;

import com.google.android.gms.location.DetectedActivity;

/**
 * The most probable activity Play services detected, and when.
 */
public class ActivityEvent
{
  private final DetectedActivity activity;
  private final long timestamp;

  public ActivityEvent(DetectedActivity activity, long timestamp)
  {
    this.activity = activity;
    this.timestamp = timestamp;
  }

  public DetectedActivity getActivity()
  {
    return activity;
  }

  public long getTimestamp()
  {
    return timestamp;
  }
}
