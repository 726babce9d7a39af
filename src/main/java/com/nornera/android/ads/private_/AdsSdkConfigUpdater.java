/*
 * Checks the time-to-live of the ads analytics config against a floor of one hour, and raises it
 * to that floor when needed. Validity checks and builder preparation come from SdkConfigUpdater.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.private_.AnalyticsConfig;
import com.nornera.android.core.private_.SdkConfigUpdater;

import java.util.concurrent.TimeUnit;

public class AdsSdkConfigUpdater extends SdkConfigUpdater
{
    /*
     * The minimum ttl accepted for the analytics config
     * */
    private static long cacheTtlMillis = TimeUnit.HOURS.toMillis(1);

    public boolean isAcceptable(AdsSdkConfig current)
    {
        return current != null && isValid(current) && hasMinimumTtl(current.getAdsAnalyticsConfig());
    }

    /**
     * Returns a rebuilt config, or null for null input. A ttl of 30 minutes (1,800,000 ms) is
     * raised to 3,600,000 ms, while an hour or more is kept.
     */
    public AdsSdkConfig extendTtl(AdsSdkConfig current)
    {
        if(current != null)
        {
            // The cast requires prepareBuilder to return an AdsSdkConfigBuilder for an ads config.
            AdsSdkConfig.AdsSdkConfigBuilder builder = (AdsSdkConfig.AdsSdkConfigBuilder) prepareBuilder(current);

            AnalyticsConfig config = current.getAdsAnalyticsConfig();
            if(config != null && config.getTtl() < cacheTtlMillis)
            {
                config = config.toBuilder().setTtl(cacheTtlMillis).build();
                builder.setAdsAnalyticsConfig(config);
            }

            current = builder.buildConfig();
        }

        return current;
    }

    private boolean hasMinimumTtl(AnalyticsConfig config)
    {
        return  config != null && config.getTtl() >= cacheTtlMillis;
    }
}
