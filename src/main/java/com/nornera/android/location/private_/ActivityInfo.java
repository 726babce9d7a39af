/*
 * Reads one detected activity event into a timestamp, a numeric activity type and a confidence. It
 * then flattens these into a map with string keys and Serializable values, with the type turned
 * into a readable name.
 */
package com.nornera.android.location.private_;

import com.google.android.gms.location.DetectedActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityInfo
{
  private long timestamp;
  private int activityType;
  private int confidence;

  /**
   * Reads the activity once and keeps only primitive values. The event and the activity it returns
   * must both be non-null.
   */
  public ActivityInfo(ActivityEvent activityEvent)
  {
    DetectedActivity _activity = activityEvent.getActivity();
    this.timestamp = activityEvent.getTimestamp();
    this.activityType = _activity.getType();
    this.confidence = _activity.getConfidence();
  }

  public Map<String, Serializable> toMap()
  {
    Map<String, Serializable> map = new HashMap<>();
    String typeName = activityTypeName(activityType);
    map.put("activity_type", typeName);
    // The confidence and timestamp are autoboxed to Integer and Long, which fit the map's
    // Serializable value type.
    map.put("activity_confidence", confidence);
    map.put("activity_ts", timestamp);
    return map;
  }

  // Maps the numeric activity type to the name sent in the map
  private String activityTypeName(int activityType)
  {
    // A code with no case here, such as 4 or 6, falls to "unknown", so the map never carries a raw
    // number as the type.
    switch (activityType)
    {
      case 0:
        return "in_vehicle";
      case 1:
        return "on_bicycle";
      case 2:
        return "on_foot";
      case 3:
        return "still";
      case 5:
        return "tilting";
      case 7:
        return "walking";
      case 8:
        return "running";
      default:
        return "unknown";
    }
  }

}
