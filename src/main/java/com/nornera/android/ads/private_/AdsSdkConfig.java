/*
 * Builds the ads SDK configuration on top of the shared SdkConfig. The builder collects three
 * optional sub-configs, and the constructor replaces any missing one with a default instance. It
 * then merges a fixed table of default analytics event priorities into the analytics config.
 * Equality and hashing cover SdkConfig's fields through super plus the three ads fields, and
 * toBuilder returns an AdsSdkConfigBuilder filled with those three.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.annotations.OptionalField;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.AnalyticsConfig;
import com.nornera.android.core.private_.EventConfig;
import com.nornera.android.core.private_.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to hold all the adsSdkConfig data
 */
public class AdsSdkConfig extends SdkConfig
{

    /**
     * Default event settings for every AdsSdkConfig; the same EventConfig instances go into each
     * config's map, not copies.
     */
    private static final Map<String, EventConfig> eventConfigs = new HashMap<>();
    public static final String TAG = LogTag.of(AdsSdkConfig.class);

    /**
     * Holds the rules for all the business analytics events
     */
    public AnalyticsConfig adsAnalyticsConfig;

    /**
     * Class containing the configuration for critical errors
     */
    @OptionalField
    private AnalyticsConfig criticalErrorConfig;

    /**
     * Configuration class to be used by the viewability manager.
     */
    private ViewabilityConfig viewabilityConfig;

    /**
     * Filled once at class load, before any constructor runs, so the merge in the constructor
     * always sees all fifteen event names.
     */
    static
    {
        eventConfigs.put("screen_impression_info", new EventConfig.Builder().setPriority(2).build());
        eventConfigs.put("impression", new EventConfig.Builder().setPriority(4).build());
        eventConfigs.put("page_view_error", new EventConfig.Builder().setPriority(3).build());
        eventConfigs.put("impression_error", new EventConfig.Builder().setPriority(4).build());
        eventConfigs.put("ad_load", new EventConfig.Builder().setPriority(2).build());
        eventConfigs.put("back_to_app", new EventConfig.Builder().setPriority(4).build());
        eventConfigs.put("webview_loading_error", new EventConfig.Builder().setPriority(4).build());
        eventConfigs.put("ad_request", new EventConfig.Builder().setPriority(3).build());
        eventConfigs.put("reward", new EventConfig.Builder().setPriority(2).build());
        eventConfigs.put("click", new EventConfig.Builder().setPriority(1).build());
        eventConfigs.put("click_coord", new EventConfig.Builder().setPriority(2).build());
        eventConfigs.put("webview_loading", new EventConfig.Builder().setPriority(4).build());
        eventConfigs.put("page_view", new EventConfig.Builder().setPriority(3).build());
        eventConfigs.put("ad_request_failure", new EventConfig.Builder().setPriority(3).build());
        eventConfigs.put("click_error", new EventConfig.Builder().setPriority(1).build());
    }

    /**
     * Calls super first so the inherited fields are set before the ads fields; after construction
     * none of the three ads fields is null.
     */
    public AdsSdkConfig(AdsSdkConfigBuilder builder)
    {
        super(builder);

        // A null from the builder means the field was never set, and a default-constructed object
        // is used instead. For ViewabilityConfig that means 1000 ms, 2000 ms and a 0.5 area ratio.
        adsAnalyticsConfig = (builder.adsAnalyticsConfig != null) ? builder.adsAnalyticsConfig : new AnalyticsConfig();
        criticalErrorConfig = (builder.criticalErrorConfig != null) ? builder.criticalErrorConfig : new AnalyticsConfig();
        viewabilityConfig = (builder.viewabilityConfig != null) ? builder.viewabilityConfig : new ViewabilityConfig();

        // Entries already present in the analytics config win, and only missing event names are
        // added. Example: a received "click" entry stays as received, while an absent "impression"
        // gets priority 4. The defaults are written into the map returned by getEventConfigs.
        Map<String, EventConfig> dynamicEventConfigs = adsAnalyticsConfig.getEventConfigs();
        for(Map.Entry<String, EventConfig> eventConfig : eventConfigs.entrySet())
        {
            if(!dynamicEventConfigs.containsKey(eventConfig.getKey()))
            {
                dynamicEventConfigs.put(eventConfig.getKey(), eventConfig.getValue());
            }
        }
    }

    /**
     * Meets SdkConfig's builder hook with the ads-specific builder from toBuilder.
     */
    @Override
    public SdkConfig.Builder createBuilder()
    {
        return toBuilder();
    }

    /**
     * instanceof lets subclasses compare equal. super.equals checks the inherited fields before
     * the three ads fields are compared null-safely.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof AdsSdkConfig)) return false;
        if (!super.equals(o)) return false;

        AdsSdkConfig that = (AdsSdkConfig) o;

        if (adsAnalyticsConfig != null ? !adsAnalyticsConfig.equals(that.adsAnalyticsConfig) : that.adsAnalyticsConfig != null)
            return false;
        if (viewabilityConfig != null ? !viewabilityConfig.equals(that.viewabilityConfig) : that.viewabilityConfig != null)
            return false;
        return criticalErrorConfig != null ? criticalErrorConfig.equals(that.criticalErrorConfig) : that.criticalErrorConfig == null;
    }

    public AnalyticsConfig getCriticalErrorConfig()
    {
        return criticalErrorConfig;
    }

    public AnalyticsConfig getAdsAnalyticsConfig()
    {
        return adsAnalyticsConfig;
    }

    public ViewabilityConfig getViewabilityConfig()
    {
        return viewabilityConfig;
    }

    /**
     * Combines the same fields as equals, multiplying by 31 at each step, so equal configs hash
     * equally.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (adsAnalyticsConfig != null ? adsAnalyticsConfig.hashCode() : 0);
        result = 31 * result + (viewabilityConfig != null ? viewabilityConfig.hashCode() : 0);
        result = 31 * result + (criticalErrorConfig != null ? criticalErrorConfig.hashCode() : 0);
        return result;
    }

    /**
     * Sets only the three ads fields on a new builder; values held by SdkConfig are not passed to
     * it here.
     */
    public AdsSdkConfigBuilder toBuilder()
    {
        return new AdsSdkConfigBuilder()
                .setAdsAnalyticsConfig(adsAnalyticsConfig)
                .setCriticalErrorConfig(criticalErrorConfig)
                .setViewabilityConfig(viewabilityConfig);
    }

    @Override
    public String toString()
    {
        return "AdsSdkConfig{" +
                "timestamp=" + timestamp +
                ", coreConfig=" + coreConfig +
                ", configHandlerConfig=" + configHandlerConfig +
                ", privacyConfig=" + privacyConfig +
                ", adsAnalyticsConfig=" + adsAnalyticsConfig +
                ", viewabilityConfig=" + viewabilityConfig +
                ", criticalErrorConfig=" + criticalErrorConfig +
                '}';
    }

    /**
     * Builder
     */
    public static class AdsSdkConfigBuilder extends SdkConfig.Builder
    {
        /**
         * These stay null unless a setter is called, and the AdsSdkConfig constructor turns nulls
         * into defaults.
         */
        private AnalyticsConfig adsAnalyticsConfig;
        private AnalyticsConfig criticalErrorConfig;
        private ViewabilityConfig viewabilityConfig;

        @Override
        public SdkConfig.Builder asBuilder()
        {
            return self();
        }

        public AdsSdkConfigBuilder setCriticalErrorConfig(AnalyticsConfig criticalErrorConfig)
        {
            this.criticalErrorConfig = criticalErrorConfig;
            return this;
        }

        /**
         * Any field may be left unset; nothing is checked before construction.
         */
        public AdsSdkConfig buildConfig()
        {
            return new AdsSdkConfig(this);
        }

        public AdsSdkConfigBuilder setAdsAnalyticsConfig(AnalyticsConfig adsAnalyticsConfig)
        {
            this.adsAnalyticsConfig = adsAnalyticsConfig;
            return this;
        }

        public AdsSdkConfigBuilder setViewabilityConfig(ViewabilityConfig viewabilityConfig)
        {
            this.viewabilityConfig = viewabilityConfig;
            return this;
        }

        /**
         * Returns this builder typed as AdsSdkConfigBuilder, which asBuilder hands back to
         * SdkConfig.
         */
        public AdsSdkConfigBuilder self()
        {
            return this;
        }
    }


}
