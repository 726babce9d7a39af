package com.nornera.android.location.private_;

import java.util.Collection;

/**
 * The Bluetooth devices found in one scan and the time of the scan.
 */
public class SensorData
{
  private final Collection<BluetoothScanResult> results;
  private final long timestamp;

  public SensorData(Collection<BluetoothScanResult> results, long timestamp)
  {
    this.results = results;
    this.timestamp = timestamp;
  }

  public Collection<BluetoothScanResult> getResults()
  {
    return results;
  }

  public long getTimestamp()
  {
    return timestamp;
  }
}
