/*
 * Snapshots a BleDevice's address, signal strength, name, uuid, major and minor into fields when
 * constructed, and toMap turns that snapshot into a map of serializable values for reporting.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BeaconData {

  private String address;
  private int rssi;
  private String name;
  private String uuid;
  private Integer major;
  private Integer minor;

  BeaconData(BleDevice device) {
    this.address = device.getAddress();
    this.rssi = device.getRssi();
    this.name = device.getName();
    this.uuid = device.getUuid();
    this.major = device.getMajor();
    this.minor = device.getMinor();
  }

  public Map<String, Serializable> toMap() {
    Map<String, Serializable> map = new HashMap<String, Serializable>();
    MapUtils.putIfNotNull(map, "address", address);
    // rssi is a primitive int, so unlike the other fields it is put without a null guard and is
    // always present in the map.
    map.put("rssi", rssi);
    MapUtils.putIfNotNull(map, "name", name);
    MapUtils.putIfNotNull(map, "uuid", uuid);
    MapUtils.putIfNotNull(map, "major", major);
    MapUtils.putIfNotNull(map, "minor", minor);
    return map;
  }
}
