package com.nornera.android.location.private_;

/**
 * A position fix: coordinates, altitude and the accuracies of bearing and speed.
 */
public class GpsFix
{
  private double latitude;
  private double longitude;
  private Double altitude;
  private Float bearingAccuracy;
  private Float speedAccuracy;

  private GpsFix()
  {
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }

  public Double getAltitude()
  {
    return altitude;
  }

  public Float getBearingAccuracy()
  {
    return bearingAccuracy;
  }

  public Float getSpeedAccuracy()
  {
    return speedAccuracy;
  }

  public static class Builder
  {
    private final GpsFix result = new GpsFix();

    public Builder setLatitude(double latitude)
    {
      result.latitude = latitude;
      return this;
    }

    public Builder setLongitude(double longitude)
    {
      result.longitude = longitude;
      return this;
    }

    public Builder setAltitude(Double altitude)
    {
      result.altitude = altitude;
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

    public GpsFix build()
    {
      return result;
    }
  }
}
