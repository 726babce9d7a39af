package com.nornera.android.location.private_;

import android.location.Location;

/**
 * What the device allows the location SDK: its permissions, and whether a location is mocked.
 */
public interface LocationResolver
{
  boolean canReceiveBootCompleted();

  String getDeviceIrregularity();

  boolean hasFineLocationPermission();

  boolean canChangeWifiState();

  boolean hasCoarseLocationPermission();

  boolean isMockLocation(Location location);
}
