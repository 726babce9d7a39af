/*
 * An immutable pair of provider-enabled flags, fixed at construction. It only reports what the
 * caller passed in and reads no system state itself.
 */
package com.nornera.android.location.private_;

/**
 * Whether the GPS and network location providers are on.
 */
public class LocationState
{
  private final boolean gpsProviderEnabled;
  private final boolean networkProviderEnabled;

  public LocationState(boolean gpsProviderEnabled, boolean networkProviderEnabled)
  {
    this.gpsProviderEnabled = gpsProviderEnabled;
    this.networkProviderEnabled = networkProviderEnabled;
  }

  public boolean isGpsProviderEnabled()
  {
    return gpsProviderEnabled;
  }

  public boolean isNetworkProviderEnabled()
  {
    return networkProviderEnabled;
  }
}
