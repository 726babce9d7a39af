package com.nornera.android.location.private_;

/**
 * Whether Wi-Fi is on (1), off (0) or unknown (-1), and whether Wi-Fi scans may run in the background.
 */
public class WifiState
{
  private final int wifiEnabledState;
  private final boolean backgroundScanEnabled;

  public WifiState(int wifiEnabledState, boolean backgroundScanEnabled)
  {
    this.wifiEnabledState = wifiEnabledState;
    this.backgroundScanEnabled = backgroundScanEnabled;
  }

  public boolean hasWifiState()
  {
    return wifiEnabledState != -1;
  }

  public boolean isWifiEnabled()
  {
    return wifiEnabledState == 1;
  }

  public boolean isBackgroundScanEnabled()
  {
    return backgroundScanEnabled;
  }
}
