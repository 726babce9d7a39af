/*
 * Each build copies the builder's fields into final fields of a new LocationRequest. Later builder
 * changes therefore don't reach requests already built. The collections themselves are shared by
 * reference, so changing a list passed to the builder, or one returned by a getter, changes the
 * request. Nothing is checked: any list or the set may be null, and unset timestamps are zero.
 */
package com.nornera.android.location.private_;

import java.util.List;
import java.util.Set;

/**
 * One batch of collected location data (Wi-Fi, cell and Bluetooth scans, location fixes and key-value pairs) over
 * a span of time, as it is sent; {@link LocationSnapshot} is its stored form.
 */
public class LocationRequest
{
  private final List<RequestConfig> wifiScans;
  private final List<LocationData2> locations;
  private final List<CellData2> cellScans;
  private final List<SensorData> bluetoothScans;
  /**
   * A Set relying on KeyValuePair's equals and hashCode, so two pairs with the same key and value
   * count once.
   */
  private final Set<KeyValuePair> keyValues;
  /**
   * Start and end are stored as given; nothing checks that start is not after end.
   */
  private final long startTimestamp;
  private final long endTimestamp;
  private final String sourceName;
  private final String sourceVersion;
  private final String batchId;

  /**
   * Private so requests come only from Builder.build.
   */
  private LocationRequest(Builder builder)
  {
    wifiScans = builder.wifiScans;
    locations = builder.locations;
    cellScans = builder.cellScans;
    bluetoothScans = builder.bluetoothScans;
    keyValues = builder.keyValues;
    startTimestamp = builder.startTimestamp;
    endTimestamp = builder.endTimestamp;
    sourceName = builder.sourceName;
    sourceVersion = builder.sourceVersion;
    batchId = builder.batchId;
  }

  public List<RequestConfig> getWifiScans()
  {
    return wifiScans;
  }

  public List<LocationData2> getLocations()
  {
    return locations;
  }

  public List<CellData2> getCellScans()
  {
    return cellScans;
  }

  public List<SensorData> getBluetoothScans()
  {
    return bluetoothScans;
  }

  public Set<KeyValuePair> getKeyValues()
  {
    return keyValues;
  }

  public long getStartTimestamp()
  {
    return startTimestamp;
  }

  public long getEndTimestamp()
  {
    return endTimestamp;
  }

  public String getSourceName()
  {
    return sourceName;
  }

  public String getSourceVersion()
  {
    return sourceVersion;
  }

  public String getBatchId()
  {
    return batchId;
  }

  /**
   * The Builder is mutable and reusable. Two requests built from it without changes in between
   * share the same collection objects.
   */
  public static class Builder
  {
    private List<RequestConfig> wifiScans;
    private List<LocationData2> locations;
    private List<CellData2> cellScans;
    private List<SensorData> bluetoothScans;
    private Set<KeyValuePair> keyValues;
    private long startTimestamp;
    private long endTimestamp;
    private String sourceName;
    private String sourceVersion;
    private String batchId;

    public Builder setWifiScans(List<RequestConfig> wifiScans)
    {
      this.wifiScans = wifiScans;
      return this;
    }

    public Builder setLocations(List<LocationData2> locations)
    {
      this.locations = locations;
      return this;
    }

    public Builder setCellScans(List<CellData2> cellScans)
    {
      this.cellScans = cellScans;
      return this;
    }

    public Builder setBluetoothScans(List<SensorData> bluetoothScans)
    {
      this.bluetoothScans = bluetoothScans;
      return this;
    }

    public Builder setKeyValues(Set<KeyValuePair> keyValues)
    {
      this.keyValues = keyValues;
      return this;
    }

    public Builder setStartTimestamp(long startTimestamp)
    {
      this.startTimestamp = startTimestamp;
      return this;
    }

    public Builder setEndTimestamp(long endTimestamp)
    {
      this.endTimestamp = endTimestamp;
      return this;
    }

    public Builder setSourceName(String sourceName)
    {
      this.sourceName = sourceName;
      return this;
    }

    public Builder setSourceVersion(String sourceVersion)
    {
      this.sourceVersion = sourceVersion;
      return this;
    }

    public Builder setBatchId(String batchId)
    {
      this.batchId = batchId;
      return this;
    }

    public LocationRequest build()
    {
      return new LocationRequest(this);
    }
  }
}
