package com.nornera.android.location.private_;

import android.location.Location;

public class DistanceUtils
{
  /**
   * Calculates the distance in meters between 2 sets of coordinates.
   *
   * @param latitude1
   * @param longitude1
   * @param latitude2
   * @param longitude2
   * @return the distance
   */
  public static float distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2)
  {
    // distanceBetween writes the distance into result[0]. A one-element array asks only for the
    // distance, not for bearings.
    float[] result = new float[1];
    Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, result);
    return result[0];
  }
}
