/*
 * Reads the current wifi and location-provider state through LocationComponentLocator. It keeps
 * the last fetched copy of each as JSON in one preferences file, with the elapsedRealtime at which
 * it was taken. fetchWifiState and fetchLocationState read live values, save them and stamp the
 * time. hasStateChanged compares fresh readings with the saved copies without saving, and
 * isStateOutdated checks both timestamps against a bound. Until the location components are
 * registered, the locator supplies fallback sources and readings come from those.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.PreferencesManager;
import com.nornera.android.core.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorStateStore implements SensorStateProvider
{
    private static final String LOG_TAG = LogTag.of(SensorStateStore.class);

    static class Keys
    {
        static final String WIFI_STATE_INFO = "com.nornera.android.location.WifiStateInfo";
        static final String WIFI_STATE_INFO_TIMESTAMP = "com.nornera.android.location.WifiStateInfoTimestamp";
        static final String LOCATION_STATE_INFO = "com.nornera.android.location.LocationStateInfo";
        static final String LOCATION_STATE_INFO_TIMESTAMP = "com.nornera.android.location.LocationStateInfoTimestamp";
    }

    /**
     * The context goes into AppContext, where getPreferences reads it back.
     */
    public SensorStateStore(Context context)
    {
        AppContext.set(context);
    }

    private WifiState buildWifiState()
    {
        WifiProvider wifiStateSource = LocationComponentLocator.getWifiStateSource();

        boolean backgroundScanEnabled = wifiStateSource.isScanAlwaysAvailable();

        // -1 when the wifi state is unknown, otherwise 1 (enabled) or 0 (disabled)
        int wifiEnabled = -1;
        if (wifiStateSource.hasWifiManager()) {
            wifiEnabled = wifiStateSource.isWifiEnabled() ? 1 : 0;
        }

        return new WifiState(wifiEnabled, backgroundScanEnabled);
    }

    private LocationState buildLocationState()
    {
        LocationProviderSource providerStateSource = LocationComponentLocator.getProviderStateSource();

        // "gps" and "network" are the string values of Android's LocationManager GPS_PROVIDER and
        // NETWORK_PROVIDER constants.
        boolean gpsEnabled = providerStateSource.isProviderEnabled("gps");
        boolean networkEnabled = providerStateSource.isProviderEnabled("network");

        return new LocationState(gpsEnabled, networkEnabled);
    }

    /**
     * Clears the whole file, so a problem with the wifi entry also drops the location entry and
     * both timestamps.
     */
    private void clearState()
    {
        getPreferences().clear();
    }

    @Override
    public WifiState fetchWifiState()
    {
        // The state is saved before the timestamp. If saving fails, clearState empties the file,
        // and the timestamp written next is the only entry left.
        WifiState currentWifiState = buildWifiState();
        saveWifiState(currentWifiState);
        saveWifiTimestamp(SystemClock.elapsedRealtime());
        return currentWifiState;
    }

    @Override
    public LocationState fetchLocationState()
    {
        LocationState currentLocationState = buildLocationState();
        saveLocationState(currentLocationState);
        saveLocationTimestamp(SystemClock.elapsedRealtime());
        return currentLocationState;
    }

    @Override
    public boolean hasStateChanged()
    {
        // Both sides are rebuilt and reloaded on every call. With nothing stored, the loaded state
        // is null, which under the equals contract counts as changed. Once the wifi side differs,
        // the location side is not checked.
        return !buildWifiState().equals(loadWifiState()) || !buildLocationState().equals(loadLocationState());
    }

    long getWifiTimestamp()
    {
        return getPreferences().getLong(Keys.WIFI_STATE_INFO_TIMESTAMP, 0L);
    }

    long getLocationTimestamp()
    {
        return getPreferences().getLong(Keys.LOCATION_STATE_INFO_TIMESTAMP, 0L);
    }


    WifiState loadWifiState()
    {
        PreferencesManager.Preferences preferences = getPreferences();

        String wifiStateJsonStr = preferences.getString(Keys.WIFI_STATE_INFO, null);

        WifiState wifiState = null;

        if (wifiStateJsonStr != null) {
            try {
                JSONObject wifiStateJson = new JSONObject(wifiStateJsonStr);
                wifiState = WifiStateJson.fromJson(wifiStateJson);
            } catch (JSONException | AdException e) {
                // A stored wifi string that cannot be parsed wipes the whole file, and null is
                // returned.
                clearState();
            }
        }

        return wifiState;
    }

    LocationState loadLocationState()
    {
        PreferencesManager.Preferences preferences = getPreferences();

        String locationStateStr = preferences.getString(Keys.LOCATION_STATE_INFO, null);

        LocationState locationState = null;

        // A bad location string returns null but, unlike the wifi case, leaves the file as it is.
        if (locationStateStr != null) {
            try {
                JSONObject locationStateJson = new JSONObject(locationStateStr);
                locationState = LocationStateJson.fromJson(locationStateJson);
            } catch (JSONException | AdException e) {
            }
        }

        return locationState;
    }

    PreferencesManager.Preferences getPreferences()
    {
        return PreferencesManager.getInstance(AppContext.get()).open("com.nornera.android.location.SensorsState");
    }

    void saveLocationTimestamp(long timestamp)
    {
        getPreferences().putLong(Keys.LOCATION_STATE_INFO_TIMESTAMP, timestamp).apply();
    }

    @Override
    public boolean isStateOutdated(long upperBound)
    {
        // elapsedRealtime counts from boot, so a timestamp saved before a reboot can lie ahead of
        // now. Both timestamps are checked with isAfter as well as hasElapsed, and any one of the
        // four checks makes the whole state outdated.
        long now = SystemClock.elapsedRealtime();

        long wifiTimestamp = getWifiTimestamp();
        long locationTimestamp = getLocationTimestamp();

        return TimeUtils.isAfter(wifiTimestamp, now) ||
                TimeUtils.hasElapsed(wifiTimestamp, now, upperBound) ||
                TimeUtils.isAfter(locationTimestamp, now) ||
                TimeUtils.hasElapsed(locationTimestamp, now, upperBound);
    }

    void saveWifiTimestamp(long timestamp)
    {
        getPreferences().putLong(Keys.WIFI_STATE_INFO_TIMESTAMP, timestamp).apply();
    }

    /**
     * An AdException from the parser clears the file instead of leaving an older entry in place.
     */
    private void saveWifiState(WifiState wifiState)
    {
        try {
            JSONObject wifiStateJson = WifiStateJson.toJson(wifiState);
            String wifiStateStr = wifiStateJson.toString();

            getPreferences().putString(Keys.WIFI_STATE_INFO, wifiStateStr).apply();
        } catch (AdException adException) {
            clearState();
        }
    }

    private void saveLocationState(LocationState locationState)
    {
        try {
            JSONObject locationStateJson = LocationStateJson.toJson(locationState);
            String locationStateStr = locationStateJson.toString();

            getPreferences().putString(Keys.LOCATION_STATE_INFO, locationStateStr).apply();
        } catch (AdException adException) {
            clearState();
        }
    }
}
