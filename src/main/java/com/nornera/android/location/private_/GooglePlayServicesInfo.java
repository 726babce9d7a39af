/*
 * Captures four values from a PlayServicesInfoSource and exposes them as a Serializable map, with
 * JSON reading and writing handed to GooglePlayServicesInfoParser. toMap builds a fresh snapshot
 * on each call. The public no-argument constructor gives an empty instance for parseFromJSON to
 * fill.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayServicesInfo implements JsonSerializable
{
    boolean hasPlayServices;
    boolean hasPlayAds;
    boolean hasPlayLocation;
    int playServicesVersion;

    public GooglePlayServicesInfo()
    {

    }

    public static Map<String, Serializable> toMap(PlayServicesInfoSource playServicesInfoSource)
    {
        return new GooglePlayServicesInfo(playServicesInfoSource).buildMap();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException
    {
        GooglePlayServicesInfoParser.readJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return GooglePlayServicesInfoParser.writeJson(this);
    }

    private GooglePlayServicesInfo(PlayServicesInfoSource source)
    {
        this.hasPlayServices = source.hasPlayServices();
        this.hasPlayAds = source.hasPlayAds();
        this.hasPlayLocation = source.hasPlayLocation();
        this.playServicesVersion = source.getVersion();
    }

    /**
     * The fields are primitives, so all four keys are always present and never null, boxed to
     * Boolean and Integer.
     */
    private Map<String, Serializable> buildMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        map.put("has_google_play_services", hasPlayServices);
        map.put("has_google_play_ads", hasPlayAds);
        map.put("has_google_play_location", hasPlayLocation);
        map.put("google_play_services_version", playServicesVersion);

        return map;
    }
}
