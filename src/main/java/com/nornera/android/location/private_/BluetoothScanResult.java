/*
 * Record of one Bluetooth scan hit, filled through its Builder: the Builder's setters write
 * straight into a single result object, which build returns.
 */
package com.nornera.android.location.private_;

/**
 * One Bluetooth device found by a scan; uuid, major and minor are set for beacons only.
 */
public class BluetoothScanResult
{
  private String macAddress;
  private int rssi;
  private String name;
  private String uuid;
  private Integer major;
  private Integer minor;

  public BluetoothScanResult()
  {
  }

  public String getMacAddress()
  {
    return macAddress;
  }

  public int getRssi()
  {
    return rssi;
  }

  public String getName()
  {
    return name;
  }

  public String getUuid()
  {
    return uuid;
  }

  public Integer getMajor()
  {
    return major;
  }

  public Integer getMinor()
  {
    return minor;
  }

  public static class Builder
  {
    /**
     * build returns this same instance every time, so setters called after build change results
     * already returned, and two builds give one object.
     */
    private final BluetoothScanResult result = new BluetoothScanResult();

    public Builder setMacAddress(String macAddress)
    {
      result.macAddress = macAddress;
      return this;
    }

    /**
     * Unset rssi stays 0 and unset major or minor stay null, which is how a device that is not a
     * beacon is left.
     */
    public Builder setRssi(int rssi)
    {
      result.rssi = rssi;
      return this;
    }

    public Builder setName(String name)
    {
      result.name = name;
      return this;
    }

    public Builder setUuid(String uuid)
    {
      result.uuid = uuid;
      return this;
    }

    public Builder setMajor(Integer major)
    {
      result.major = major;
      return this;
    }

    public Builder setMinor(Integer minor)
    {
      result.minor = minor;
      return this;
    }

    public BluetoothScanResult build()
    {
      return result;
    }
  }
}
