/*
 * Wraps the Android WifiManager for the location code, gating each query and scan on permissions,
 * Wi-Fi state and whether location is allowed. The manager is obtained only if the Wi-Fi state
 * permission is held at construction. requestScan either starts a scan now or, when throttling
 * applies, hands it to DeferredScan and still reports success.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.util.Validator;

import java.util.List;

public class WifiProviderImpl implements WifiProvider
{

  private static final String TAG = LogTag.of(WifiProviderImpl.class);

  private WifiManager wifiManager;
  private int scanMode;

  public WifiProviderImpl(Context context)
  {
    AppContext.set(context);

    if (hasWifiPermission())
    {
      wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    // Starts at 0, which never throttles.
    scanMode = 0;
  }

  private boolean isWifiUsable()
  {
    // Scanning is usable with a location permission and either Wi-Fi on or scan-always mode, so
    // results can exist while Wi-Fi itself is off.
    return LocationPermissionChecker.hasLocationPermission(AppContext.get()) && (isWifiEnabled() || isScanAlwaysAvailable());
  }

  private boolean isScanAllowed()
  {
    return isWifiUsable() && LocationPermissionChecker.hasChangeWifiStatePermission(AppContext.get());
  }

  private boolean isScanThrottled()
  {
    ScanConfig2 config = LocationComponentLocator.getConfigHandler().getLocationSettings();
    boolean throttleEnabled = false;
    if (config != null)
    {
      throttleEnabled = config.isThrottleEnabled();
    }
    // Throttling needs all three: Android 8.0 or later, throttling enabled in settings, and scan
    // mode 1; missing settings mean no throttling.
    return Validator.isAboveOrEqualsAndroid26() && throttleEnabled && scanMode == 1;
  }

  @SuppressLint("HardwareIds")
  @Override
  public WifiConnectionInfo getConnectionInfo()
  {
    if (hasWifiPermission() && isLocationAllowed())
    {
      WifiInfo info = wifiManager.getConnectionInfo();
      if (!isInvalidConnection(info))
      {
        return WifiConnectionInfo.from(info);
      }
    }
    return null;
  }

  @Override
  public List<ScanResult> getScanResults()
  {
    if (wifiManager != null && isWifiUsable() && isLocationAllowed())
    {
      return wifiManager.getScanResults();
    }
    return null;
  }

  @Override
  public boolean hasWifiManager()
  {
    return wifiManager != null;
  }

  @Override
  public boolean isWifiEnabled()
  {
    return (wifiManager != null && hasWifiPermission() && wifiManager.isWifiEnabled());
  }

  @SuppressLint("NewApi")
  @Override
  public boolean isScanAlwaysAvailable()
  {
    return (wifiManager != null && hasWifiPermission() && Validator.isAboveOrEqualsToAndroid18()
        && wifiManager.isScanAlwaysAvailable());
  }

  @Override
  public boolean requestScan()
  {
    try
    {
      if (wifiManager != null && isScanAllowed() && isLocationAllowed())
      {
        // A throttled request is deferred rather than refused, so true here means a scan was
        // scheduled, not started.
        if (isScanThrottled())
        {
          DeferredScan.Scheduler.schedule(AppContext.get());
          return true;
        }
        return startScan();
      }
    }
    catch (NullPointerException e)
    {
      // A failing scan request is reported as false
    }
    return false;
  }

  @Override
  public boolean startScan()
  {
    try
    {
      if (wifiManager != null && isScanAllowed() && isLocationAllowed())
      {

        return wifiManager.startScan();

      }
    }
    catch (NullPointerException e)
    {
      // A failing scan is reported as false
    }
    return false;
  }

  @Override
  public boolean hasWifiPermission()
  {
    return LocationPermissionChecker.hasWifiStatePermission(AppContext.get());
  }

  @Override
  public boolean isLocationAllowed()
  {
    return LocationComponentLocator.getProviderStateSource().isAllowed();
  }

  @SuppressLint("NewApi")
  @Override
  public Boolean is5GHzSupported()
  {
    // Returns null rather than false when the answer cannot be read: no manager, no permission or
    // below Android 21.
    return wifiManager != null && hasWifiPermission() && Validator.isAboveOrEqualsToAndroid21()
        ? wifiManager.is5GHzBandSupported()
        : null;
  }

  @SuppressLint("NewApi")
  @Override
  public Boolean isRttSupported()
  {
    return wifiManager != null && hasWifiPermission() && Validator.isAboveOrEqualsToAndroid21()
        ? wifiManager.isDeviceToApRttSupported()
        : null;
  }

  @Override
  public void setScanMode(int scanMode)
  {
    // Only the value 1 has an effect, and only through isScanThrottled.
    this.scanMode = scanMode;
  }

  static boolean isInvalidConnection(WifiInfo info)
  {
    if (info == null)
    {
      return true;
    }
    String bssid = info.getBSSID();
    String ssid = info.getSSID();
    // A connection counts as valid if it has a non-null BSSID other than all zeros, or a non-empty
    // SSID other than "<unknown ssid>"; e.g. an all-zero BSSID with SSID "<unknown ssid>" is
    // invalid, while the same BSSID with SSID "home" is valid.
    return !((bssid != null && !"00:00:00:00:00:00".equals(bssid)) ||
        (!Validator.isNullOrEmpty(ssid) && !"<unknown ssid>".equals(ssid)));
  }

}
