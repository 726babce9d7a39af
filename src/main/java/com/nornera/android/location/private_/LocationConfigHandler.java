package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.BatchPolicy;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.CyclicReloadListener;
import com.nornera.android.core.private_.CyclicReloader;
import com.nornera.android.core.private_.DataListener;
import com.nornera.android.core.private_.PreferencesManager;
import com.nornera.android.core.private_.ReloadPolicy;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.RequestListener;
import com.nornera.android.core.private_.RetryPolicy;
import com.nornera.android.core.private_.Storage;
import com.nornera.android.core.private_.UnexpectedError;
import com.nornera.android.core.private_.UploadPolicy;
import com.nornera.android.location.LocationProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for location configuration.
 * It is responsible for asking configuration for the server and initiating and cancel configuration
 * cyclic reload.
 */

public class LocationConfigHandler implements ConfigHandler
{
    /**
     * The log tag is taken from the ConfigHandler interface, not from this class.
     */
    private static final String TAG = LogTag.of(ConfigHandler.class);

    /**
     * Key in the cyclic reload preferences file. Changing the string loses the timestamp already
     * stored under the old key.
     */
    private static final String CONFIG__LAST_UPDATE_TIMESTAMP = "LocationConfigHandlerLAST_UPDATE_TIMESTAMP";

    /**
     * Key in the same preferences file. Changing it makes the next start read the default, false,
     * as the last-update-failed flag.
     */
    private static final String CONFIG__LAST_UPDATE_FAILED = "LocationConfigHandlerLAST_UPDATE_FAILED";

    /**
     * Null means not yet computed. Only isLocationEnabled assigns it and nothing in this class
     * clears it, so once set it holds for the life of the process.
     */
    private static Boolean cachedEnabled = null;

    LocationConfig config;

    LocationSdkConfig sdkConfig;

    private Logger logger;

    private Clock clock;

    private Storage storage;

    // Services
    LocationProvider locationClient;

    private ConfigFlags configListener;

    private LocationConfigSanitizer sanitizer;

    private DataListener dataListener;

    // Cyclic Config Reload
    CyclicReloader cyclicReloader;

    /**
     * Builder fields left unset stay null. Only configListener and dataListener are null-checked
     * later; logger, clock, sanitizer and locationClient are used directly.
     */
    private LocationConfigHandler(LocationConfigHandlerBuilder builder)
    {
        // Must run before anything reads AppContext.get(): handleConfigResponse, reset and
        // getReloaderPreferences all depend on it.
        AppContext.set(builder.context);
        sdkConfig = new LocationSdkConfig(builder.context);
        // The starting config comes from what LocationSdkConfig holds at construction, before any
        // server response.
        config = sdkConfig.buildConfig();

        logger = builder.logger;
        clock = builder.clock;
        storage = builder.storage;
        locationClient = builder.locationClient;
        configListener = builder.configListener;
        sanitizer = builder.sanitizer;
        dataListener = builder.dataListener;
    }

    @Override
    public RetryPolicy getRetryPolicy()
    {
        return config.getRetryPolicy();
    }

    @Override
    public BatchPolicy getBatchPolicy()
    {
        return config.getBatchPolicy();
    }

    @Override
    public UploadPolicy getUploadPolicy()
    {
        return config.getUploadPolicy();
    }

    /**
     * Starts the cyclic configuration reload.
     */
    @Override
    public boolean startConfigReload(final RequestListener<byte[]> callback)
    {
        // Ensure the config reload is only started once
        if (cyclicReloader != null)
        {
            // A second call keeps the running reloader and its first callback; the callback passed
            // here is never used.
            return false;
        }

        // Uses the persisted timestamp (0 if never saved), and the failure interval if the last
        // attempt was marked failed.
        cyclicReloader = new CyclicReloader(getLastUpdateTimestamp(),
                getReloadInterval(), new CyclicReloadListener()
        {
            @Override
            public void onRetryDelay(final long delay)
            {
                // Stored before the request goes out, so the value is recorded whether the request
                // then succeeds or fails.
                saveLastUpdateTimestamp(delay);

                locationClient.requestConfig(new RequestListener<byte[]>()
                {
                    @Override
                    public void onResponse(final byte[] response)
                    {
                        // Cleared before parsing, so a response that later fails to parse still
                        // counts as a success when the next start picks its interval.
                        saveLastUpdateFailed(false);
                        handleConfigResponse(response, callback);

                        // Runs after handleConfigResponse, so the normal interval comes from the
                        // newly applied config's reload policy.
                        cyclicReloader.setInterval(getNormalInterval());
                    }

                    @Override
                    public void onFailure(final RequestError failure)
                    {
                        saveLastUpdateFailed(true);
                        // The failure interval comes from the config currently in memory; the
                        // failed request changed nothing.
                        cyclicReloader.setInterval(getFailureInterval());
                        if (callback != null)
                        {
                            callback.onFailure(failure);
                        }
                    }
                }, config.getVersion());
            }

            @Override
            public void onError(final Throwable error)
            {
                // Reloader errors take the same path as parse errors: logged, then reported to the
                // callback.
                onConfigError(error, callback);
            }
        });

        // Start config reload process
        cyclicReloader.start();

        return true;
    }

    /**
     * Processes the configuration returned by the server.
     */
    void handleConfigResponse(final byte[] response, final RequestListener<byte[]> callback)
    {
        // Only JSONException and AdException are caught. Any other exception, including one from a
        // null response, propagates to the caller.
        try
        {
            // Nothing to parse in an empty response
            if (response.length == 0)
            {
                if (callback != null)
                {
                    callback.onResponse(response);
                }
                return;
            }

            // Decoded with the platform default charset.
            final String rawConfig = new String(response);
            JSONObject configuration = new JSONObject(rawConfig);
            // Parses into sdkConfig in place. If this throws, this.config has not been replaced
            // yet and nothing has been saved.
            sdkConfig.parseFromJSON(configuration);

            sdkConfig.updatedAt = System.currentTimeMillis();

            this.config = sdkConfig.buildConfig();

            // Sanitize config if necessary
            if (!sanitizer.isValid(config))
            {
                // Only fields below their minimums are raised; everything else keeps the parsed
                // value.
                this.config = sanitizer.sanitize(this.config);
                // Writes the sanitized values back into sdkConfig. Without this, the save below
                // would store the raw values and the next start would rebuild them.
                sdkConfig.applySettings(this.config);
            }

            // Runs after sanitization, so the clock gets the batch interval of the config that
            // will actually be used.
            applyUpdateInterval();

            // Saved only after parsing and sanitizing succeed; on an earlier exception the stored
            // config stays as it was.
            sdkConfig.save(AppContext.get());

            if (configListener != null)
            {
                configListener.setEnabled(config.getRetryPolicy().isEnabled());
            }
            if (dataListener != null)
            {
                dataListener.onDataSettingsChanged(this.config.getBatchPolicy().getDataSettings());
            }

            // Apply config to location component
            LocationComponentLocator
                    .getTrackingConfig()
                    .update(config.getScanSettings().isLocationTrackingEnabled());

            // The callback receives the raw bytes, and only after every listener and the tracking
            // config have been updated.
            if (callback != null)
            {
                callback.onResponse(response);
            }
        }
        catch (JSONException | AdException e)
        {
            // Both exceptions can come only from the JSON parsing above, so the previous config
            // stays active when this runs.
            onConfigError(e, callback);
        }
    }

    /**
     * What to do in the event of an error during the config reload
     *
     * @param error the error
     * @param callback The callback to be triggered after the process ends
     */
    @Override
    public void onConfigError(final Throwable error, final RequestListener<byte[]> callback)
    {
        logger.reportError(TAG, error, LocationModules.configurableModelsModule, false);
        if (callback != null)
        {
            // Every cause is wrapped, so callers always receive an UnexpectedError.
            callback.onFailure(new UnexpectedError(error));
        }
    }

    /**
     * Applies the interval of the batch policy
     */
    private void applyUpdateInterval()
    {
        BatchPolicy batchPolicy = config.getBatchPolicy();

        // With no batch policy, the clock keeps whatever interval it had.
        if (batchPolicy != null)
        {
            final long interval = batchPolicy.getInterval();
            clock.setInterval(interval);
        }
    }

    /**
     * Retrieves the last timestamp when the config was updated
     *
     * @return the last timestamp when the config was updated
     */
    private long getLastUpdateTimestamp()
    {
        // Returns 0 when no timestamp has ever been saved.
        return getReloaderPreferences().getLong(
                CONFIG__LAST_UPDATE_TIMESTAMP,
                0L);
    }

    @Override
    public ScanConfig2 getLocationSettings()
    {
        return config.getLocationSettings();
    }

    @Override
    public ServiceSettings getScanSettings()
    {
        return config.getScanSettings();
    }

    @Override
    public UserActivitySettings getGeofenceSettings()
    {
        return config.getGeofenceSettings();
    }

    @Override
    public VisitMonitorSettings getActivitySettings()
    {
        return config.getActivitySettings();
    }

    @Override
    public VehicleDetectionSettings getWifiSettings()
    {
        return config.getWifiSettings();
    }

    @Override
    public PlaceMonitorSettings getSensorSettings()
    {
        return config.getSensorSettings();
    }

    @Override
    public BeaconSettings getBeaconSettings()
    {
        return config.getBeaconSettings();
    }

    @Override
    public WifiApSettings getRequestSettings()
    {
        return config.getRequestSettings();
    }

    /**
     * Returns the interval to reload the settings from the server
     */
    @Override
    public long getRefreshInterval()
    {
        // This is the refresh settings interval. It is separate from the reload policy intervals
        // the cyclic reloader uses.
        return config.getRefreshSettings().getInterval();
    }

    /**
     * Returns true if current location config is not disabled.
     *
     * @return true if current location config is not disabled.
     */
    @Override
    public boolean isEnabled()
    {
        // Reads the retry policy flag. isLocationEnabled reads the scan settings flag instead, so
        // the two can disagree.
        return config.getRetryPolicy().isEnabled();
    }

    /**
     * Stops the cyclic reload and clears the stored config.
     */
    @Override
    public void reset()
    {
        if (cyclicReloader != null)
        {
            cyclicReloader.stop();
            // Cleared so that startConfigReload can create a new reloader.
            cyclicReloader = null;
        }

        // Only the stored SDK config is cleared. The in-memory config, cachedEnabled and the
        // cyclic timestamp and failure flag are left as they are.
        sdkConfig.clear(AppContext.get());
    }

    /**
     * Returns whether the Location SDK is enabled using a cached value. The first time it's
     * checked the local config object will be loaded and checked.
     *
     * @param context context used to load the stored config.
     * @return whether the Location SDK is enabled.
     */
    public static boolean isLocationEnabled(final Context context)
    {
        // Computed once per process; later config responses do not change the answer.
        if (cachedEnabled == null)
        {
            LocationSdkConfig sdkConfig = new LocationSdkConfig(context);
            try
            {
                cachedEnabled = sdkConfig.buildConfig().getScanSettings().isLocationTrackingEnabled();
            }
            catch (Throwable ex)
            {
                // Any failure building the stored config disables location and resets the
                // in-memory config to defaults.
                cachedEnabled = false;
                sdkConfig.resetToDefaults();
            }
        }

        return cachedEnabled;
    }

    // The interval to use in the cyclic config reload when everything works properly
    final long getNormalInterval()
    {
        // Falls back to the default when there is no config or no reload policy.
        return config != null && config.getReloadPolicy() != null
                ? config.getReloadPolicy().getInterval()
                : ReloadPolicy.DEFAULT_INTERVAL;
    }

    // The interval to use in the cyclic config reload in case of failure
    final long getFailureInterval()
    {
        return config != null && config.getReloadPolicy() != null
                ? config.getReloadPolicy().getFailureInterval()
                : ReloadPolicy.DEFAULT_FAILURE_INTERVAL;
    }

    // The interval to use in the cyclic config reload, depending on whether the last update failed
    long getReloadInterval()
    {
        // The flag defaults to false, so the first run uses the normal interval.
        return getReloaderPreferences().getBoolean(CONFIG__LAST_UPDATE_FAILED, false)
                ? getFailureInterval()
                : getNormalInterval();
    }

    /**
     * Saves the last timestamp when the config was updated
     *
     * @param timestamp The last timestamp when the config was updated
     */
    private void saveLastUpdateTimestamp(final long timestamp)
    {
        getReloaderPreferences()
                .putLong(CONFIG__LAST_UPDATE_TIMESTAMP, timestamp)
                .commit();
    }

    /**
     * Saves whether the last config was updated or not
     * @param failed True if the last time the updater failed, false otherwise
     */
    void saveLastUpdateFailed(final boolean failed)
    {
        getReloaderPreferences()
                .putBoolean(CONFIG__LAST_UPDATE_FAILED, failed)
                .commit();
    }

    PreferencesManager.Preferences getReloaderPreferences()
    {
        // The file name must stay fixed, or the persisted timestamp and failure flag are lost.
        return PreferencesManager.getInstance(AppContext.get()).open("com.nornera.android.core.config.CyclicReloader");
    }

    @Override
    public LocationConfig getConfig()
    {
        return config;
    }

    /**
     * The user session timer runs at the config's sample interval; until a served config brings one, at the
     * sanitizer's minimum.
     */
    @Override
    public long getUserSessionUpdatePeriod()
    {
        Long interval = config.getRefreshSettings().getInterval();
        return interval != null ? interval : LocationConfigSanitizer.MIN_SAMPLE_INTERVAL_MILLIS;
    }

    @Override
    public boolean isRemoteOptOut()
    {
        return !isEnabled();
    }

    @Override
    public void load(RequestListener<byte[]> callback)
    {
        startConfigReload(callback);
    }

    // Builder

    public static class LocationConfigHandlerBuilder
    {
        private Context context;

        private Logger logger;

        private Storage storage;

        private Clock clock;

        private ConfigFlags configListener;

        private LocationConfigSanitizer sanitizer;

        private DataListener dataListener;

        // Services
        private LocationProvider locationClient;

        public LocationConfigHandlerBuilder()
        {
        }

        public LocationConfigHandlerBuilder withContext(Context context)
        {
            this.context = context;
            return this;
        }

        public LocationConfigHandlerBuilder withLogger(Logger logger)
        {
            this.logger = logger;
            return this;
        }

        public LocationConfigHandlerBuilder withClock(Clock clock)
        {
            this.clock = clock;
            return this;
        }

        public LocationConfigHandlerBuilder withStorage(Storage storage)
        {
            this.storage = storage;
            return this;
        }

        public LocationConfigHandlerBuilder withLocationClient(LocationProvider locationClient)
        {
            this.locationClient = locationClient;
            return this;
        }

        public LocationConfigHandlerBuilder withConfigListener(ConfigFlags configListener)
        {
            this.configListener = configListener;
            return this;
        }

        public LocationConfigHandlerBuilder withSanitizer(LocationConfigSanitizer sanitizer)
        {
            this.sanitizer = sanitizer;
            return this;
        }

        public LocationConfigHandlerBuilder withDataListener(DataListener dataListener)
        {
            this.dataListener = dataListener;
            return this;
        }

        /**
         * Nothing is validated; any required dependency left unset fails only when it is first
         * used.
         */
        public LocationConfigHandler build()
        {
            return new LocationConfigHandler(this);
        }
    }
}
