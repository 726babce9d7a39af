/*
 * Writes a WifiStateJson to a JSONObject and reads one back, under "wifi_enabled" and
 * "wifi_background_scan_enabled". The hasWifiState flag decides whether "wifi_enabled" is written,
 * and reading sets that flag when the key is present. An unknown Wi-Fi state therefore travels as
 * a missing key and comes back as unknown.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes WifiStateJson under the keys its map uses.
 */
final class WifiStateJsonParser
{
    private WifiStateJsonParser()
    {
    }

    static JSONObject writeJson(WifiStateJson state) throws AdException
    {
        try
        {
            JSONObject json = new JSONObject();
            // When the state is unknown the key is left out rather than written as false, so
            // readJson keeps hasWifiState false.
            if (state.hasWifiState)
            {
                json.put("wifi_enabled", state.wifiEnabled);
            }
            // Always written, so the background-scan flag is present whether or not the Wi-Fi
            // state is known.
            json.put("wifi_background_scan_enabled", state.backgroundScanEnabled);
            return json;
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    static void readJson(WifiStateJson state, JSONObject json) throws AdException
    {
        try
        {
            if (!json.isNull("wifi_enabled"))
            {
                state.wifiEnabled = json.getBoolean("wifi_enabled");
                // The only place hasWifiState changes, and it is only ever set to true. A state
                // that already had it true keeps it even when the key is missing.
                state.hasWifiState = true;
            }
            if (!json.isNull("wifi_background_scan_enabled"))
            {
                state.backgroundScanEnabled = json.getBoolean("wifi_background_scan_enabled");
            }
        }
        catch (JSONException e)
        {
            throw new AdException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
