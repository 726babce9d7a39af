/*
 * Mutable, JSON-serializable form of a LocationData2 fix. It holds the accuracies, a timestamp and
 * a mock flag, plus an optional nested GpsFixData and SerializableAddressData. The constructor and
 * toLocation convert in both directions, delegating the nested parts to their own types, and
 * LocationJson handles JSON.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of an LocationData2.
 *
 * @hide
 */
public class LocationData implements JsonSerializable {

    GpsFixData gpsFix;
    /**
     * gpsAccuracy is a primitive and always has a value, 0 by default. The vertical, bearing and
     * speed accuracies are boxed so they can be absent.
     */
    float gpsAccuracy;
    Float verticalAccuracy;
    Float bearingAccuracy;
    Float speedAccuracy;
    long timestamp;
    SerializableAddressData address;
    boolean mockLocation;

    public LocationData() {
    }

    public LocationData2 toLocation() {
        // Scalar fields are always set on the builder. The nested fix and address are set only
        // when present, since converting a null one would throw.
        LocationData2.Builder builder = new LocationData2.Builder()
                .setAccuracy(gpsAccuracy)
                .setVerticalAccuracy(verticalAccuracy)
                .setBearingAccuracy(bearingAccuracy)
                .setSpeedAccuracy(speedAccuracy)
                .setTimestamp(timestamp)
                .setMockLocation(mockLocation);

        if (gpsFix != null) {
            builder.setGpsFix(gpsFix.toGpsFix());
        }

        if (address != null) {
            // The address's locale string is turned back into a locale during this conversion.
            builder.setAddress(address.toSerializableAddress());
        }

        return builder.build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        LocationJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return LocationJson.toJson(this);
    }

    public LocationData(LocationData2 gpsLocation) {
        gpsAccuracy = gpsLocation.getAccuracy();
        verticalAccuracy = gpsLocation.getVerticalAccuracy();
        bearingAccuracy = gpsLocation.getBearingAccuracy();
        speedAccuracy = gpsLocation.getSpeedAccuracy();
        timestamp = gpsLocation.getTimestamp();
        // Nested parts are wrapped only when the source has them, leaving the fields null
        // otherwise.
        if (gpsLocation.getGpsFix() != null) {
            gpsFix = new GpsFixData(gpsLocation.getGpsFix());
        }
        if (gpsLocation.getAddress() != null) {
            address = new SerializableAddressData(gpsLocation.getAddress());
        }
        mockLocation = gpsLocation.isMockLocation();
    }

}
