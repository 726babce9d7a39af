/*
 * Holds the raw, nullable scan settings and adapts them to the ScanConfig2 contract through its
 * overrides, which fall back to inherited defaults or fixed values when a setting is not set. The
 * overrides read fields under other names: the Bluetooth scan timeout serves as the scan interval,
 * the Wi-Fi scan timeout as the cache duration and the GPS scan timeout as the timeout. Instances
 * are made only through ScanSettingsBuilder.
 */
package com.nornera.android.location.private_;

/**
 * Scan timeouts and the switches of each location source. Null values mean "not set".
 */
public class ScanSettings extends ScanConfig2
{
  /**
   * Boxed so that null can mean not set. The raw getters return null in that case, while the
   * overrides turn it into a default.
   */
  private final Long gpsScanTimeout;
  private final Boolean gpsProviderEnabled;
  private final Boolean networkProviderEnabled;
  private final Long wifiScanTimeout;
  private final Long bluetoothScanTimeout;
  private final Boolean bluetoothEnabled;
  /**
   * wifiLocationEnabled, the activity recognition fields and the fused and foreground switches
   * have no override here and reach callers only through their raw, nullable getters.
   */
  private final Boolean wifiLocationEnabled;
  private final Boolean activityRecognitionEnabled;
  private final Long activityRecognitionScanTimeout;
  private final Boolean fusedLocationEnabled;
  private final Boolean foregroundScanEnabled;

  private ScanSettings(ScanSettingsBuilder builder)
  {
    this.gpsScanTimeout = builder.gpsScanTimeout;
    this.gpsProviderEnabled = builder.gpsProviderEnabled;
    this.networkProviderEnabled = builder.networkProviderEnabled;
    this.wifiScanTimeout = builder.wifiScanTimeout;
    this.bluetoothScanTimeout = builder.bluetoothScanTimeout;
    this.bluetoothEnabled = builder.bluetoothEnabled;
    this.wifiLocationEnabled = builder.wifiLocationEnabled;
    this.activityRecognitionEnabled = builder.activityRecognitionEnabled;
    this.activityRecognitionScanTimeout = builder.activityRecognitionScanTimeout;
    this.fusedLocationEnabled = builder.fusedLocationEnabled;
    this.foregroundScanEnabled = builder.foregroundScanEnabled;
  }

  public Long getGpsScanTimeout()
  {
    return gpsScanTimeout;
  }

  public Boolean isGpsProviderEnabled()
  {
    return gpsProviderEnabled;
  }

  public Boolean isNetworkProviderEnabled()
  {
    return networkProviderEnabled;
  }

  public Long getWifiScanTimeout()
  {
    return wifiScanTimeout;
  }

  public Long getBluetoothScanTimeout()
  {
    return bluetoothScanTimeout;
  }

  public Boolean isBluetoothEnabled()
  {
    return bluetoothEnabled;
  }

  public Boolean isWifiLocationEnabled()
  {
    return wifiLocationEnabled;
  }

  public Boolean isActivityRecognitionEnabled()
  {
    return activityRecognitionEnabled;
  }

  public Long getActivityRecognitionScanTimeout()
  {
    return activityRecognitionScanTimeout;
  }

  public Boolean isFusedLocationEnabled()
  {
    return fusedLocationEnabled;
  }

  public Boolean isForegroundScanEnabled()
  {
    return foregroundScanEnabled;
  }

  /**
   * Example: a bluetoothScanTimeout of 5000 gives 5000, and null gives DEFAULT_SCAN_INTERVAL_MS.
   */
  @Override
  public long getScanIntervalMs()
  {
    return bluetoothScanTimeout != null ? bluetoothScanTimeout : DEFAULT_SCAN_INTERVAL_MS;
  }

  /**
   * Opt-in: both null and FALSE give false. Boolean.TRUE.equals avoids unboxing a null.
   */
  @Override
  public boolean isBluetoothScanAllowed()
  {
    return Boolean.TRUE.equals(bluetoothEnabled);
  }

  /**
   * Reads wifiScanTimeout rather than a field of its own, so changing the Wi-Fi timeout changes
   * the cache duration too.
   */
  @Override
  public long getCacheDurationMs()
  {
    return wifiScanTimeout != null ? wifiScanTimeout : DEFAULT_CACHE_DURATION_MS;
  }

  /**
   * Likewise, the GPS scan timeout doubles as the overall timeout.
   */
  @Override
  public long getTimeoutMs()
  {
    return gpsScanTimeout != null ? gpsScanTimeout : DEFAULT_TIMEOUT_MS;
  }

  /**
   * Opt-in like Bluetooth: GPS counts as enabled only when it is explicitly TRUE.
   */
  @Override
  public boolean isGpsEnabled()
  {
    return Boolean.TRUE.equals(gpsProviderEnabled);
  }

  /**
   * Opt-out, unlike GPS, so null counts as enabled. The null test comes first, so the unboxing on
   * the right runs only on a non-null value: null gives true, TRUE gives true and FALSE gives
   * false.
   */
  @Override
  public boolean isNetworkEnabled()
  {
    return networkProviderEnabled == null || networkProviderEnabled;
  }

  /**
   * Every field starts null and setters chain, with the last call for a field winning. build
   * accepts any combination without checks.
   */
  public static class ScanSettingsBuilder
  {
    private Long gpsScanTimeout;
    private Boolean gpsProviderEnabled;
    private Boolean networkProviderEnabled;
    private Long wifiScanTimeout;
    private Long bluetoothScanTimeout;
    private Boolean bluetoothEnabled;
    private Boolean wifiLocationEnabled;
    private Boolean activityRecognitionEnabled;
    private Long activityRecognitionScanTimeout;
    private Boolean fusedLocationEnabled;
    private Boolean foregroundScanEnabled;

    public ScanSettingsBuilder()
    {
    }

    public ScanSettingsBuilder gpsScanTimeout(Long gpsScanTimeout)
    {
      this.gpsScanTimeout = gpsScanTimeout;
      return this;
    }

    public ScanSettingsBuilder gpsProviderEnabled(Boolean gpsProviderEnabled)
    {
      this.gpsProviderEnabled = gpsProviderEnabled;
      return this;
    }

    public ScanSettingsBuilder networkProviderEnabled(Boolean networkProviderEnabled)
    {
      this.networkProviderEnabled = networkProviderEnabled;
      return this;
    }

    public ScanSettingsBuilder wifiScanTimeout(Long wifiScanTimeout)
    {
      this.wifiScanTimeout = wifiScanTimeout;
      return this;
    }

    public ScanSettingsBuilder bluetoothScanTimeout(Long bluetoothScanTimeout)
    {
      this.bluetoothScanTimeout = bluetoothScanTimeout;
      return this;
    }

    public ScanSettingsBuilder bluetoothEnabled(Boolean bluetoothEnabled)
    {
      this.bluetoothEnabled = bluetoothEnabled;
      return this;
    }

    public ScanSettingsBuilder wifiLocationEnabled(Boolean wifiLocationEnabled)
    {
      this.wifiLocationEnabled = wifiLocationEnabled;
      return this;
    }

    public ScanSettingsBuilder activityRecognitionEnabled(Boolean activityRecognitionEnabled)
    {
      this.activityRecognitionEnabled = activityRecognitionEnabled;
      return this;
    }

    public ScanSettingsBuilder activityRecognitionScanTimeout(Long activityRecognitionScanTimeout)
    {
      this.activityRecognitionScanTimeout = activityRecognitionScanTimeout;
      return this;
    }

    public ScanSettingsBuilder fusedLocationEnabled(Boolean fusedLocationEnabled)
    {
      this.fusedLocationEnabled = fusedLocationEnabled;
      return this;
    }

    public ScanSettingsBuilder foregroundScanEnabled(Boolean foregroundScanEnabled)
    {
      this.foregroundScanEnabled = foregroundScanEnabled;
      return this;
    }

    public ScanSettings build()
    {
      return new ScanSettings(this);
    }
  }
}
