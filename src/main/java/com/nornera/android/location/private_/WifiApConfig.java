/*
 * Serializable holder for WifiApSettings, used as the request settings section of
 * LocationSdkConfig. Counts and average levels are boxed so that an unset value stays null through
 * JSON and into the settings builder. The two ranges are held as RangeConfig objects.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.JsonSerializable;

import org.json.JSONObject;

public class WifiApConfig implements JsonSerializable
{
    Integer firstApCount;
    Integer secondApCount;
    Integer firstOrderApCount;
    Integer secondOrderApCount;
    Double firstApAvgLevel;
    Double secondApAvgLevel;

    RangeConfig outdoorRange;
    RangeConfig indoorRange;

    /**
     * Both ranges in the settings must be non-null, because RangeConfig's constructor reads them
     * directly.
     */
    public WifiApConfig(WifiApSettings settings)
    {
        this.firstApCount = settings.getFirstApNumber();
        this.secondApCount = settings.getSecondApNumber();

        this.firstOrderApCount = settings.getFirstOrderAps();
        this.secondOrderApCount = settings.getSecondOrderAps();

        this.firstApAvgLevel = settings.getFirstApAvgLevel();
        this.secondApAvgLevel = settings.getSecondApAvgLevel();

        this.outdoorRange = new RangeConfig(settings.getOutdoorRange());
        this.indoorRange = new RangeConfig(settings.getIndoorRange());
    }

    public WifiApSettings toConfig()
    {
        // Null counts and levels are passed to the builder as they are, and ranges are set only
        // when present.
        WifiApSettings.WifiApSettingsBuilder builder = new WifiApSettings.WifiApSettingsBuilder()
                .setFirstApNumber(firstApCount)
                .setSecondApNumber(secondApCount)
                .setFirstOrderAps(firstOrderApCount)
                .setSecondOrderAps(secondOrderApCount)
                .setFirstApAvgLevel(firstApAvgLevel)
                .setSecondApAvgLevel(secondApAvgLevel);

        if (outdoorRange != null)
        {
            builder.setOutdoorRange(outdoorRange.toRange());
        }

        if (indoorRange != null)
        {
            builder.setIndoorRange(indoorRange.toRange());
        }

        return builder.build();
    }

    /**
     * LocationSdkConfig.resetToDefaults calls this; afterwards toConfig passes only nulls and sets
     * no range.
     */
    public void reset()
    {
        this.firstApCount = null;
        this.secondApCount = null;
        this.firstOrderApCount = null;
        this.secondOrderApCount = null;
        this.firstApAvgLevel = null;
        this.secondApAvgLevel = null;
        this.outdoorRange = null;
        this.indoorRange = null;
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws AdException
    {
        WifiApJson.fromJson(this, jsonObject);
    }

    public WifiApConfig()
    {
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        return WifiApJson.toJson(this);
    }
}
