// Stand-in for a missing part of the location SDK copy: why a location component could not answer a request,
// and which source it was for (4 Wi-Fi, 5 location, 7 Bluetooth, as the components pass them).
package com.nornera.android.location.private_;

public class LocationError {
    private final String reason;
    private final int source;

    private LocationError(String reason, int source) {
        this.reason = reason;
        this.source = source;
    }

    public static LocationError unavailable(int source) {
        return new LocationError("unavailable", source);
    }

    public static LocationError duplicate(int source) {
        return new LocationError("duplicate", source);
    }

    public static LocationError timeout(int source) {
        return new LocationError("timeout", source);
    }

    public static LocationError noResult(int source) {
        return new LocationError("no result", source);
    }

    public String getReason() {
        return reason;
    }

    public int getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "LocationError{" + reason + ", source " + source + '}';
    }
}
