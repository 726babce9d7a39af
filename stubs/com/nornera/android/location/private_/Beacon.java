// Stand-in for a missing part of the location SDK copy: one Wi-Fi access point a scan saw (or the one the device
// is connected to), with the wall-clock time it was last seen when the scan gives one.
package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;
import android.os.SystemClock;

public class Beacon {
    private final String address;
    private final String name;
    private final Integer uuid;
    private final int rssi;
    private final boolean connected;
    private final Long timestamp;

    private Beacon(Builder builder) {
        address = builder.address;
        name = builder.name;
        uuid = builder.uuid;
        rssi = builder.rssi;
        connected = builder.connected;
        timestamp = builder.timestamp;
    }

    public static Beacon from(ScanResult result, boolean connected) {
        Builder builder = new Builder().withAddress(result.BSSID).withName(result.SSID).withRssi(result.level).withConnected(connected);
        if (result.timestamp > 0) {
            // ScanResult.timestamp is microseconds since boot
            builder.timestamp = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - result.timestamp / 1000);
        }
        return builder.build();
    }

    public boolean isTimestamped() {
        return timestamp != null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return address + "=" + rssi + (connected ? " connected" : "");
    }

    public static class Builder {
        private String address;
        private String name;
        private Integer uuid;
        private int rssi;
        private boolean connected;
        private Long timestamp;

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withUuid(Integer uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder withRssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder withConnected(boolean connected) {
            this.connected = connected;
            return this;
        }

        public Beacon build() {
            return new Beacon(this);
        }
    }
}
