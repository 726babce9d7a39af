/*
 * Holds one location reading, assembled through its Builder. It has a primitive accuracy and
 * timestamp, boxed optional accuracies that stay null when unset, the mock flag, the GpsFix and an
 * address. The class has no setters; the Builder writes straight into a single instance and does
 * no validation.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.models.SerializableAddress;

/**
 * A location: its fix, accuracies, time, address and whether it came from a mock provider.
 */
public class LocationData2
{
  /**
   * Primitive, so when the value is never set it reads 0.0f, which looks the same as a reported
   * zero.
   */
  private float accuracy;
  private Float verticalAccuracy;
  private Float bearingAccuracy;
  private Float speedAccuracy;
  /**
   * Stays 0 if setTimestamp is never called.
   */
  private long timestamp;
  private boolean mockLocation;
  /**
   * Null unless setGpsFix was called.
   */
  private GpsFix gpsFix;
  private SerializableAddress address;

  /**
   * Private so that instances come only from the Builder.
   */
  private LocationData2()
  {
  }

  public float getAccuracy()
  {
    return accuracy;
  }

  public Float getVerticalAccuracy()
  {
    return verticalAccuracy;
  }

  public Float getBearingAccuracy()
  {
    return bearingAccuracy;
  }

  public Float getSpeedAccuracy()
  {
    return speedAccuracy;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public boolean isMockLocation()
  {
    return mockLocation;
  }

  public GpsFix getGpsFix()
  {
    return gpsFix;
  }

  public SerializableAddress getAddress()
  {
    return address;
  }

  public static class Builder
  {
    /**
     * build returns this same instance every time, so setter calls after build change a location
     * already handed out.
     */
    private final LocationData2 result = new LocationData2();

    public Builder setAccuracy(float accuracy)
    {
      result.accuracy = accuracy;
      return this;
    }

    public Builder setVerticalAccuracy(Float verticalAccuracy)
    {
      result.verticalAccuracy = verticalAccuracy;
      return this;
    }

    public Builder setBearingAccuracy(Float bearingAccuracy)
    {
      result.bearingAccuracy = bearingAccuracy;
      return this;
    }

    public Builder setSpeedAccuracy(Float speedAccuracy)
    {
      result.speedAccuracy = speedAccuracy;
      return this;
    }

    public Builder setTimestamp(long timestamp)
    {
      result.timestamp = timestamp;
      return this;
    }

    public Builder setMockLocation(boolean mockLocation)
    {
      result.mockLocation = mockLocation;
      return this;
    }

    public Builder setGpsFix(GpsFix gpsFix)
    {
      result.gpsFix = gpsFix;
      return this;
    }

    public Builder setAddress(SerializableAddress address)
    {
      result.address = address;
      return this;
    }

    public LocationData2 build()
    {
      return result;
    }
  }
}
