/*
 * Converts a LocationState's two provider flags to and from JSON through LocationStateJsonParser,
 * and into a two-key map. toJson and toMap snapshot an existing state. fromJson goes the other
 * way, filling a fresh instance from the JSON and building a new LocationState from its fields.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationStateJson implements JsonSerializable
{
    boolean gpsProviderEnabled;
    boolean networkProviderEnabled;

    public LocationStateJson()
    {

    }

    public static JSONObject toJson(LocationState locationState) throws AdException
    {
        return new LocationStateJson(locationState).parseToJSON();
    }

    public static Map<String, Serializable> toMap(LocationState locationState)
    {
        return new LocationStateJson(locationState).buildMap();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException
    {
        LocationStateJsonParser.readJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return LocationStateJsonParser.writeJson(this);
    }

    /**
     * Fields start false and keep that value for anything the parser does not set. An AdException
     * from the parser reaches fromJson's caller.
     */
    private LocationStateJson(JSONObject jsonObject) throws AdException
    {
        this();
        parseFromJSON(jsonObject);
    }

    public static LocationState fromJson(JSONObject json) throws AdException
    {
        return new LocationStateJson(json).toLocationState();
    }

    private LocationState toLocationState() throws AdException
    {
        return new LocationState(gpsProviderEnabled, networkProviderEnabled);
    }

    /**
     * Both keys are always present, because the fields are primitive booleans.
     */
    private Map<String, Serializable> buildMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        map.put("gps_provider_enabled", gpsProviderEnabled);
        map.put("network_provider_enabled", networkProviderEnabled);

        return map;
    }

    private LocationStateJson(LocationState locationState)
    {
        this.gpsProviderEnabled = locationState.isGpsProviderEnabled();
        this.networkProviderEnabled = locationState.isNetworkProviderEnabled();
    }
}
