/*
 * Mutable, JSON-serializable copy of a GpsFix. It copies fields from a fix in the constructor,
 * rebuilds a fix through its Builder in toGpsFix, and hands JSON work to GpsFixJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

/**
 * Represents a class representation that is easily serialized of a {@link GpsFix}.
 *
 * @hide
 */
public class GpsFixData implements JsonSerializable {

    /**
     * Latitude and longitude are primitives and read 0.0 if never set. Altitude and the two
     * accuracies are boxed so their absence can be null.
     */
    double latitude;
    double longitude;
    Double altitude;
    Float bearingAccuracy;
    Float speedAccuracy;

    public GpsFixData() {
    }

    /**
     * Null boxed values go straight to the builder, so an absent altitude stays absent in the
     * rebuilt fix.
     */
    public GpsFix toGpsFix() {
        return new GpsFix.Builder()
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setAltitude(altitude)
                .setBearingAccuracy(bearingAccuracy)
                .setSpeedAccuracy(speedAccuracy)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws AdException {
        GpsFixJson.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException {
        return GpsFixJson.toJson(this);
    }

    public GpsFixData(GpsFix gpsFix) {
        latitude = gpsFix.getLatitude();
        longitude = gpsFix.getLongitude();
        altitude = gpsFix.getAltitude();
        bearingAccuracy = gpsFix.getBearingAccuracy();
        speedAccuracy = gpsFix.getSpeedAccuracy();
    }

}
