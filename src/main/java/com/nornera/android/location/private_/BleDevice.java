package com.nornera.android.location.private_;

/**
 * A Bluetooth LE device seen in a scan; uuid, major and minor are set for beacons only.
 */
public class BleDevice
{
  private final String address;
  private final int rssi;
  private final String name;
  private final String uuid;
  private final Integer major;
  private final Integer minor;

  public BleDevice(String address, int rssi, String name, String uuid, Integer major, Integer minor)
  {
    this.address = address;
    this.rssi = rssi;
    this.name = name;
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
  }

  public String getAddress()
  {
    return address;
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
}
