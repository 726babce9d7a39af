/*
 * Builds the two log configurations of the location SDK, one for critical errors and one for
 * analytics, which differ in storage name, log name and endpoint; both use priority 2. The
 * critical error config is passed to SdkInitParams in the main module's setup in LocationModules.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.log.LogConfig;
import com.nornera.android.core.private_.CoreEndpoints;
import com.nornera.android.core.private_.Endpoint;

public class LocationLogs
{
    public final static Endpoint criticalErrorLogger = CoreEndpoints.getCriticalErrorEndpoint();
    private final static Endpoint analyticsLogger = LocationEndpoints.getAnalyticsEndpoint();

    public static LogConfig criticalErrorLogConfig()
    {
        return new LogConfig.Builder()
                .storageName("NorneRaLocationCriticalErrorLogs")
                .name("NorneRaLocationCriticalError")
                .priority(2)
                .endpoint(LocationLogs.criticalErrorLogger)
                .build();
    }

    public static LogConfig analyticsLogConfig()
    {
        return new LogConfig.Builder()
                .storageName("NorneRaLocationAnalyticsLogs")
                .name("NorneRaLocationAnalyticsLogs")
                .priority(2)
                .endpoint(analyticsLogger)
                .build();
    }
}
