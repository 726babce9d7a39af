/*
 * Persisted ads configuration that extends the base config with three sections: analytics logging,
 * viewability, and critical-error logging. loadFrom fills every section from an AdsSdkConfig model
 * and toConfig builds one back, leaving absent sections unset. JSON reading and writing handle the
 * base fields first and then delegate the three extra sections to AdsConfigJson.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.BaseConfig;
import com.nornera.android.core.private_.ConfigOptions;
import com.nornera.android.core.private_.ConfigParameters;
import com.nornera.android.core.private_.ConfigSection;
import com.nornera.android.core.private_.LoggingConfigData;
import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

public class AdsConfig extends BaseConfig
{

    LoggingConfigData analytics;

    ViewabilityConfig2 viewability;

    LoggingConfigData enSettings;

    public AdsConfig(Context context)
    {
        super(context, 1);
    }

    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public void reset()
    {
        super.reset();
        if (analytics != null)
        {
            analytics.clear();
        }
        else
        {
            analytics = new LoggingConfigData();
        }
        if (viewability != null)
        {
            viewability.clear();
        }
        else
        {
            viewability = new ViewabilityConfig2();
        }
        if (enSettings != null)
        {
            enSettings.clear();
        }
        else
        {
            enSettings = new LoggingConfigData();
        }
    }

    /**
     * Replaces the base section, options and parameters and all three ads sections with new
     * objects built from the model; settings is left as it is.
     */
    public void loadFrom(AdsSdkConfig config)
    {

        section = new ConfigSection(config.getSection());
        options = new ConfigOptions(config.getOptions());
        parameters = new ConfigParameters(config.getParameters());
        analytics = new LoggingConfigData(config.getAdsAnalyticsConfig());
        viewability = new ViewabilityConfig2(config.getViewabilityConfig());
        enSettings = new LoggingConfigData(config.getCriticalErrorConfig());
    }

    public AdsSdkConfig toConfig()
    {
        AdsSdkConfig.AdsSdkConfigBuilder builder =
                (AdsSdkConfig.AdsSdkConfigBuilder) new AdsSdkConfig.AdsSdkConfigBuilder().setSettings(settings);
        // Null sections are skipped, so the builder keeps its own defaults for them instead of
        // receiving null.
        if (section != null)
        {
            builder.setSection(section.toModel());
        }
        if (options != null)
        {
            builder.setOptions(options.toModel());
        }
        if (parameters != null)
        {
            builder.setParameters(parameters.toModel());
        }
        if (analytics != null)
        {
            builder.setAdsAnalyticsConfig(analytics.toModel());
        }
        if (viewability != null)
        {
            builder.setViewabilityConfig(viewability.toModel());
        }
        if (enSettings != null)
        {
            builder.setCriticalErrorConfig(enSettings.toModel());
        }
        return builder.buildConfig();
    }

    @Override
    public String getUniqueName()
    {
        return "AdsSdkConfig";
    }


    @Override
    public void parseFromJSON(JSONObject json) throws AdException
    {
        // Base fields are parsed first, then the three ads sections are read from the same JSON
        // object.
        super.parseFromJSON(json);
        AdsConfigJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        // The base JSON is built first and the ads sections are merged into it, and that same
        // object is returned.
        JSONObject json = super.parseToJSON();
        JsonUtils.merge(AdsConfigJson.toJson(this), json);
        return json;
    }

}
