/*
 * A position fix, made either from a platform Location or through the Builder. The optional
 * measurements are boxed and stay null when absent, so callers must check them before unboxing.
 * Only the Location constructor sets requested and mockLocation; the Builder has no setters for
 * them, so a built fix keeps both false.
 */
package com.nornera.android.location.private_;

import android.location.Location;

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
  private boolean requested;
  private boolean mockLocation;

  /**
   * Reached only through the Builder, which fills the fields directly.
   */
  private GpsFix()
  {
  }

  /**
   * A fix from the platform's location; requested tells whether it answered a request, mockLocation whether it
   * comes from a mock provider.
   */
  public GpsFix(Location location, boolean requested, boolean mockLocation)
  {
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    // The has checks choose null over a value. A Location without altitude gives null here rather
    // than 0.0, which keeps "not reported" apart from sea level.
    altitude = location.hasAltitude() ? location.getAltitude() : null;
    bearingAccuracy = location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : null;
    speedAccuracy = location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : null;
    this.requested = requested;
    this.mockLocation = mockLocation;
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
    /**
     * The Builder fills this single instance, and build returns it each time. Setter calls made
     * after build change the object already handed out, and a second build returns that same
     * object.
     */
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
