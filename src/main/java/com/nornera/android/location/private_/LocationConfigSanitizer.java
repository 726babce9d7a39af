/*
 * Checks a LocationConfig against fixed lower bounds and produces a copy in which values below a
 * bound are raised to it. isValid and sanitize share the same private checks. isValid also
 * requires every checked section to be present, while sanitize only rewrites sections that exist,
 * starting from whatever sanitizeBaseConfig builds for the parent's fields. LocationConfigHandler
 * calls sanitize only after isValid returns false.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BaseConfigSanitizer;
import com.nornera.android.core.private_.UploadPolicy;

import java.util.concurrent.TimeUnit;

/**
 * Sanitizes the location config, enforcing minimum values.
 */
public class LocationConfigSanitizer extends BaseConfigSanitizer
{
    /**
     * Lower bounds in milliseconds are 10 s for the sample interval, 5 min for the refresh
     * interval and the accuracy window, 1 h for the session and 1 min for the retry.
     * LocationConfigHandler also reads the first bound as the user session period when no sample
     * interval is set.
     */
    static long MIN_SAMPLE_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private static long minRefreshMillis = TimeUnit.MINUTES.toMillis(5);
    private static long minAccuracyWindowMillis = TimeUnit.MINUTES.toMillis(5);
    private static long minSessionMillis = TimeUnit.HOURS.toMillis(1);
    private static long minRetryMillis = TimeUnit.MINUTES.toMillis(1);

    /**
     * Checks if the config contains valid parameters.
     * 
     * @param config new config to be validated.
     * @return flag indicating the configuration is valid.
     * @see LocationConfig
     */
    public boolean isValid(final LocationConfig config)
    {
        // Ensure the configuration is not null
        return config != null && isBaseConfigValid(config) &&
                isSampleIntervalValid(config.getRefreshSettings()) &&
                isWindowValid(config.getSensorSettings()) &&
                isSessionValid(config.getUploadPolicy()) &&
                isRetryValid(config.getScanSettings());
    }

    /**
     * Sanitize method that raises parameters below their minimum to that minimum.
     * 
     * @param config new config to be sanitized.
     * @return new config sanitized.
     * @see LocationConfig
     */
    public LocationConfig sanitize(LocationConfig config)
    {
        if (config == null)
        {
            return null;
        }

        // Base config
        com.nornera.android.location.private_.LocationConfig.LocationConfigBuilder sanitizedBuilder = (com.nornera.android.location.private_.LocationConfig.LocationConfigBuilder) sanitizeBaseConfig(config);

        // Sample Interval
        UsageSettings usageSettings = config.getRefreshSettings();
        // isSampleIntervalValid fails only on null or on a too-small interval, so the inner test
        // always holds here. For example, an interval of 3000 ms is replaced by settings carrying
        // just 10000 ms.
        if (usageSettings != null && !isSampleIntervalValid(usageSettings))
        {
            if (usageSettings.getInterval() < MIN_SAMPLE_INTERVAL_MILLIS)
            {
                sanitizedBuilder.setRefreshSettings(new UsageSettings(MIN_SAMPLE_INTERVAL_MILLIS));
            }
        }

        // Window
        PlaceMonitorSettings placeMonitorSettings = config.getSensorSettings();
        if (placeMonitorSettings != null && !isWindowValid(placeMonitorSettings))
        {
            // Only fields below their bound change. For example, a refresh of 60000 with an
            // accuracy window of 600000 becomes 300000 and 600000, and the other fields stay as
            // toBuilder provides them.
            PlaceMonitorSettings.PlaceMonitorSettingsBuilder sanitizedWindowSettingsBuilder = placeMonitorSettings.toBuilder();

            if (placeMonitorSettings.getRefreshInterval() < minRefreshMillis)
            {
                sanitizedWindowSettingsBuilder.setRefreshInterval(minRefreshMillis);
            }
            if (placeMonitorSettings.getAccuracyWindow() < minAccuracyWindowMillis)
            {
                sanitizedWindowSettingsBuilder.setAccuracyWindow(minAccuracyWindowMillis);
            }

            sanitizedBuilder.setSensorSettings(sanitizedWindowSettingsBuilder.build());
        }

        // Session
        UploadPolicy uploadPolicy = config.getUploadPolicy();
        // A session of 1800000 ms is raised to 3600000, and the rest of the upload policy is
        // carried over through toBuilder.
        if (uploadPolicy != null && uploadPolicy.getSessionDuration() < minSessionMillis)
        {
            sanitizedBuilder.setUploadPolicy(uploadPolicy.toBuilder().setSessionDuration(minSessionMillis).build());
        }

        // Retry
        ServiceSettings serviceSettings = config.getScanSettings();
        if (serviceSettings != null && serviceSettings.getRetryInterval() < minRetryMillis)
        {
            // The copy constructor starts from the existing settings, and then only the retry
            // interval is overwritten, so 20000 ms, for example, becomes 60000.
            ServiceSettings.ServiceSettingsBuilder builder = new ServiceSettings.ServiceSettingsBuilder(serviceSettings);
            builder.setRetryInterval(minRetryMillis);
            sanitizedBuilder.setScanSettings(builder.build());
        }

        // This method fills in no null section, so such a section keeps isValid false unless
        // sanitizeBaseConfig supplied it.
        return sanitizedBuilder.build();
    }

    private boolean isSampleIntervalValid(UsageSettings usageSettings)
    {
        return usageSettings != null && usageSettings.getInterval() >= MIN_SAMPLE_INTERVAL_MILLIS;
    }

    private boolean isWindowValid(PlaceMonitorSettings placeMonitorSettings)
    {
        return placeMonitorSettings != null && placeMonitorSettings.getRefreshInterval() >= minRefreshMillis &&
                placeMonitorSettings.getAccuracyWindow() >= minAccuracyWindowMillis;
    }

    private boolean isSessionValid(UploadPolicy uploadPolicy)
    {
        return uploadPolicy != null && uploadPolicy.getSessionDuration() >= minSessionMillis;
    }

    private boolean isRetryValid(ServiceSettings serviceSettings)
    {
        return serviceSettings != null && serviceSettings.getRetryInterval() >= minRetryMillis;
    }
}
