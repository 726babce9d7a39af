// Stand-in for a missing part of the location SDK copy: a Wi-Fi scan's report: the access points seen, the
// connection, when, and whether the device has 5 GHz.
package com.nornera.android.location.private_;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScanReport {
    private final List<Beacon> beacons;
    private final WifiConnectionInfo connection;
    private final long timestamp;
    private final Boolean fiveGhzSupported;

    private ScanReport(Builder builder) {
        beacons = builder.beacons;
        connection = builder.connection;
        timestamp = builder.timestamp;
        fiveGhzSupported = builder.fiveGhzSupported;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return beacons + (connection != null ? ", connected to " + connection : "") + ", 5 GHz " + fiveGhzSupported + " at " + timestamp;
    }

    public static class Builder {
        private List<Beacon> beacons = new ArrayList<>();
        private WifiConnectionInfo connection;
        private long timestamp;
        private Boolean fiveGhzSupported;

        public Builder withBeacons(Collection<Beacon> beacons) {
            this.beacons = new ArrayList<>(beacons);
            return this;
        }

        public Builder withConnection(WifiConnectionInfo connection) {
            this.connection = connection;
            return this;
        }

        public Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder withFiveGhzSupported(Boolean fiveGhzSupported) {
            this.fiveGhzSupported = fiveGhzSupported;
            return this;
        }

        public ScanReport build() {
            return new ScanReport(this);
        }
    }
}
