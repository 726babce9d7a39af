/*
 * Builds the two log configurations used by the ads SDK, one for critical errors and one for
 * analytics, each with its own storage name, priority 2 and endpoint. Both endpoints are resolved
 * once when the class loads, and each call returns a new LogConfig.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.log.LogConfig;
import com.nornera.android.core.private_.CoreEndpoints;
import com.nornera.android.core.private_.Endpoint;

public class AdsLogger
{

    private static final Endpoint criticalErrorPolicy = CoreEndpoints.getCriticalErrorEndpoint();
    private static final Endpoint analyticsPolicy = ServerUrls.getAnalyticsUrl();

    public static LogConfig criticalErrorLog()
    {
        return new LogConfig.Builder()
                .storageName("NorneRaAdsCriticalErrorLogs")
                .name("NorneRaAdsCriticalError")
                .priority(2)
                .endpoint(criticalErrorPolicy)
                .build();
    }

    public static LogConfig analyticsLog()
    {
        return new LogConfig.Builder()
                .storageName("NorneRaAdsAnalyticsLogs")
                .name("NorneRaAdsAnalyticsLogs")
                .priority(2)
                .endpoint(analyticsPolicy)
                .build();
    }

}
