/*
 * Converts a WifiState to and from JSON through WifiStateJsonParser, and into a map. WifiState
 * holds the wifi status as -1 for unknown, 1 or 0. This class splits that status into hasWifiState
 * and wifiEnabled, and toWifiState joins them back.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WifiStateJson implements JsonSerializable
{
    boolean wifiEnabled;
    boolean backgroundScanEnabled;
    boolean hasWifiState;

    public WifiStateJson()
    {

    }

    public static JSONObject toJson(WifiState wifiState) throws AdException
    {
        return new WifiStateJson(wifiState).parseToJSON();
    }

    public static Map<String, Serializable> toMap(WifiState wifiState)
    {
        return new WifiStateJson(wifiState).buildMap();
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException
    {
        WifiStateJsonParser.readJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return WifiStateJsonParser.writeJson(this);
    }

    private WifiStateJson(JSONObject jsonObject) throws AdException
    {
        this();
        parseFromJSON(jsonObject);
    }

    public static WifiState fromJson(JSONObject jsonObject) throws AdException
    {
        return new WifiStateJson(jsonObject).toWifiState();
    }

    /**
     * Without hasWifiState, wifiEnabled is ignored and the status becomes -1; with it, true gives
     * 1 and false gives 0.
     */
    private WifiState toWifiState() throws AdException
    {
        int wifiEnabledState = -1;

        if(hasWifiState) {
            wifiEnabledState = wifiEnabled ? 1 : 0;
        }

        return new WifiState(wifiEnabledState, backgroundScanEnabled);
    }

    /**
     * When the wifi status is unknown the map is empty, so the background-scan flag is left out
     * too. For example, a WifiState with status -1 and background scan on gives an empty map.
     */
    private Map<String, Serializable> buildMap()
    {
        Map<String, Serializable> map = new HashMap<>();

        if(hasWifiState) {
            map.put("wifi_enabled", wifiEnabled);
            map.put("wifi_background_scan_enabled", backgroundScanEnabled);
        }

        return map;
    }

    private WifiStateJson(WifiState wifiState)
    {
        this.hasWifiState = wifiState.hasWifiState();
        this.wifiEnabled = wifiState.isWifiEnabled();
        this.backgroundScanEnabled = wifiState.isBackgroundScanEnabled();
    }
}
