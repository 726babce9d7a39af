/*
 * Defines the location SDK as seven LocationModule instances wired into a dependency graph and
 * built once as static fields. Each factory returns an anonymous LocationModule whose onInitialize
 * casts the config to InLocoOptions and runs its own setUp, which starts components obtained from
 * LocationComponentLocator. The main module registers those components, and every other module
 * lists it as a dependency. The SDK module depends on all six others, and every other module
 * reports itself initialized only when the SDK module does too. Errors go to the location logger,
 * and a main module error disables the SDK module and the core main module.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Core;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.SdkInitParams;
import com.nornera.android.core.private_.SdkVersionStore;
import com.nornera.android.core.private_.Stopwatch;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.TaskRunnable;
import com.nornera.android.core.private_.Tasks;
import com.nornera.android.core.private_.UncaughtExceptionHandlers;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationModules
{

    private static final String logTag = LogTag.of(LocationModules.class);

    /**
     * Static fields initialize in textual order, so each module may only receive modules declared
     * above it; moving a line up would pass null as a dependency.
     */
    public static final LocationModule mainModule = createMainModule();
    public static final LocationModule configurableModelsModule = createConfigurableModelsModule(mainModule);
    public static final LocationModule errorUploadModule = createErrorUploadModule(mainModule, configurableModelsModule);
    public static final LocationModule analyticsModule = createAnalyticsModule(mainModule, configurableModelsModule);
    public static final LocationModule locationModule = createLocationModule(mainModule, configurableModelsModule, errorUploadModule, analyticsModule);
    public static final LocationModule geofencingModule = createGeofencingModule(mainModule, locationModule, errorUploadModule);
    public static final LocationModule sdkModule = createSdkModule(mainModule, configurableModelsModule, errorUploadModule, analyticsModule, locationModule, geofencingModule);

    /**
     * A mutable list of the same seven modules in dependency order; modules() builds a separate
     * fresh list each time it is called.
     */
    public static final List<LocationModule> allModules =
            new ArrayList<>(Arrays.asList(mainModule, configurableModelsModule, errorUploadModule, analyticsModule, locationModule, geofencingModule, sdkModule));

    public static class LocationModule extends com.nornera.android.core.SdkModule implements Thread.UncaughtExceptionHandler
    {
        public LocationModule(String key, LocationModule... dependencies)
        {
            super(key, dependencies);
        }

        /**
         * Casts the config to InLocoOptions, so any other config type throws ClassCastException
         * here.
         */
        @Override
        public void initialize(Context context, Object config)
        {
            this.validateAndInitialize(context, (InLocoOptions) config);
        }

        public void validateAndInitialize(Context context, InLocoOptions options)
        {
            // A null or empty location key logs an error and returns, so super.initialize is never
            // called for this attempt.
            if(Validator.isNullOrEmpty(options.getLocationKey()))
            {
                DevLogger.e("Error: InLoco.init called without any app id");
                return;
            }

            super.initialize(context, options);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            // Uncaught exceptions are logged with this module's tag and the module itself.
            LocationComponentLocator.getLogger().logError(getTag(), ex, this);
        }

        public void initializeFromSavedOptions(Context context)
        {
            // Uses the options InLocoOptions.getInstance returns for the context instead of
            // options passed in by a caller.
            validateAndInitialize(context, InLocoOptions.getInstance(context));
        }

        // Every module other than the SDK module also depends on the SDK module being initialized
        @Override
        public boolean isInitialized()
        {
            // Example: geofencingModule reports true only when its own SdkModule state and
            // sdkModule.isInitialized() are both true; sdkModule checks only its own state, which
            // also keeps this from recursing.
            LocationModule SDK_MODULE = LocationModules.sdkModule;

            if(equals(SDK_MODULE))
            {
                return super.isInitialized();
            }

            return super.isInitialized() && SDK_MODULE.isInitialized();
        }

        @Override
        protected void onError(Throwable ex)
        {
            // Runs the base error handling first, then logs under the LocationModules tag,
            // attributing the error to sdkModule.
            super.onError(ex);
            LocationComponentLocator.getLogger().logError(LocationModules.logTag(), ex, LocationModules.sdkModule);
        }

    }

    static String logTag()
    {
        return logTag;
    }

    private static LocationModule createErrorUploadModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Error Upload", dependencies)
        {

            protected void setUp(Context context, InLocoOptions config)
            {
                Core.Modules.errorUpload.start();
                LocationComponentLocator.getLogger().start();
            }

            @Override
            protected void onInitialize(Context context, Object config)
            {
                this.setUp(context, (InLocoOptions) config);
            }
        };
    }



    private static LocationModule createAnalyticsModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Analytics", dependencies)
        {

            protected void setUp(Context context, InLocoOptions config)
            {
                LocationComponentLocator.getLocationDataManager().start();
                // Background errors from the screen tracker are logged against analyticsModule,
                // which is read when the error happens rather than when this module is built.
                LocationComponentLocator.getScreenTracker().start(new Thread.UncaughtExceptionHandler()
                        {
                            @Override
                            public void uncaughtException(Thread thread, Throwable ex)
                            {
                                LocationComponentLocator.getLogger().logError(getTag(), ex, analyticsModule);
                            }
                        });

                LocationComponentLocator.getConsentManager().start();
            }

            @Override
            protected void onInitialize(Context context, Object config)
            {
                this.setUp(context, (InLocoOptions) config);
            }
        };
    }

    private static LocationModule createLocationModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Location", dependencies)
        {

            protected void setUp(Context context, InLocoOptions config)
            {
                // Location API initialization is skipped when the app's options turn location
                // tracking off.
                if(config.isLocationTrackingEnabled())
                {
                    LocationComponentLocator.getLocationApi().initialize();
                }
            }

            @Override
            protected void onInitialize(Context context, Object config)
            {
                this.setUp(context, (InLocoOptions) config);
            }
        };
    }

    private static LocationModule createGeofencingModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Geofencing", dependencies)
        {

            protected void setUp(Context context, InLocoOptions config)
            {
                // Geofencing starts only with a valid stored client id and background tracking
                // enabled in the tracking config; otherwise the module initializes without
                // starting it.
                if(Validator.clientId(ClientIdStore.get(AppContext.get())) && LocationComponentLocator.getTrackingConfig().isBackgroundTrackingEnabled())
                {
                    LocationComponentLocator.getGeofencingManager().start();
                }
            }

            @Override
            protected void onInitialize(Context context, Object config)
            {
                this.setUp(context, (InLocoOptions) config);
            }
        };
    }

    private static LocationModule createSdkModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Sdk", dependencies)
        {
            // gate times the initialization and mainThread records whether it started on the main
            // thread; the before and after hooks set both, and the report task reads them later.
            private final Stopwatch gate = new Stopwatch();
            private boolean mainThread;

            @Override
            protected void onBeforeInitialize()
            {
                gate.start();
                mainThread = Validator.isMainThread();
            }

            @Override
            protected void onAfterInitialize()
            {
                gate.stop();
            }

            // Reports the initialization time in the background
            @Override
            protected void onInitialized()
            {
                // The initialization-time report runs on the background executor, and sdkModule is
                // its exception handler, so failures are logged through sdkModule's
                // uncaughtException.
                Tasks.create()
                        .on(TaskExecutors.getBackgroundExecutor())
                        .run(new TaskRunnable()
                        {
                            @Override
                            public void run()
                            {
                                LocationComponentLocator.getLocationDataManager().trackInitialization(gate.getElapsedTime(), mainThread);
                            }
                        })
                        .exceptionHandler(sdkModule)
                        .submit();
            }

            protected void setUp(Context context, InLocoOptions config)
            {
                // Core setup and services start before location updates, and the core main module
                // starts last.
                Core.Modules.sdkSetup.start();
                Core.Modules.sdkServices.start();

                if(LocationComponentLocator.getTrackingConfig().isBackgroundTrackingEnabled())
                {
                    LocationComponentLocator.getLocationApi().startUpdates();
                }
                else
                {
                    DevLogger.i(context, "In order to have location updates, enable Background Location Tracking");
                }

                Core.Modules.main.start();
            }

            @Override
            protected void onInitialize(Context context, Object config)
            {
                this.setUp(context, (InLocoOptions) config);
            }

        };
    }

    private static LocationModule createConfigurableModelsModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Configurable Models", dependencies)
        {

            protected void setUp(Context context, InLocoOptions config)
            {
                // Loads the config handler with a null argument; the error upload, analytics,
                // location and SDK modules list this module as a dependency.
                LocationComponentLocator.getConfigHandler().load(null);
            }

            @Override
            protected void onInitialize(Context context, Object config)
            {
                this.setUp(context, (InLocoOptions) config);
            }
        };
    }

    /**
     * Builds a new list on each call, so SdkInitParams gets its own list rather than allModules.
     */
    private static List<com.nornera.android.core.SdkModule> modules()
    {
        final List<com.nornera.android.core.SdkModule> modules = new ArrayList<>();
        modules.addAll(Arrays.asList(mainModule, configurableModelsModule, errorUploadModule, analyticsModule, locationModule, geofencingModule, sdkModule));
        return modules;
    }

    private static LocationModule createMainModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Main", dependencies)
        {
            @Override
            protected void onError(Throwable ex)
            {
                // Besides the base handling, a main module failure disables the SDK module and the
                // core main module.
                super.onError(ex);
                LocationModules.sdkModule.disable();
                Core.Modules.main.disable();
            }

            @Override
            protected void onSetUp(Context context, Object config)
            {
                this.setUp(context, (InLocoOptions) config);
            }

            // Initialization here only registers the exception handler; the setup work runs in
            // onSetUp.
            @Override
            protected void onInitialize(Context context, Object config)
            {
                this.installExceptionHandler(context, (InLocoOptions) config);
            }


            protected void setUp(Context context, InLocoOptions config)
            {
                // AppContext is set first because later steps, such as the client id check at the
                // end, read AppContext.get().
                AppContext.set(context);
                Core.setLogEnabled(config.isLogEnabled());

                DevLogger.i(context, "Location SDK 4.6.1 is running");

                if(config.isUserPrivacyConsentRequired() && !InLoco.hasGivenPrivacyConsent(context))
                {
                    DevLogger.i(context, "Running with limitations because user privacy consent is required but no consent has been given yet");
                }

                // The location key is saved as the client id; the check at the end of setUp reads
                // it back to decide whether to disable the SDK.
                ClientIdStore.save(context, config.getLocationKey());

                SdkVersionStore.save(context, 40601);

                LocationPermissionChecker.validateEnvironment(context);
                LocationPermissionChecker.checkLibraryDependencies();

                // The loaded config supplies the service and storage configs for SdkInitParams.
                LocationSdkConfig sdkConfig = new LocationSdkConfigLoader(context).buildConfig();

                SdkInitParams params = new SdkInitParams.Builder()
                        .context(context)
                        .criticalErrorLogConfig(LocationLogs.criticalErrorLogConfig())
                        .serviceConfig(sdkConfig.getServiceConfig())
                        .storageConfig(sdkConfig.getStorageConfig())
                        .params(buildInitParams(config))
                        .sdkInfo(LocationSdkInfo.create())
                        .privacyConsentGiven(config.hasGivenPrivacyConsent())
                        .modules(modules())
                        .build();

                // Components must be registered before any LocationComponentLocator getter below
                // is called, since those getters return what this registration provides.
                LocationComponentLocator.register(new LocationComponentsImpl(context, config, params));

                LocationComponentLocator.getPrivacyConsent().initialize();
                // Device info is configured from the config handler's config before it starts.
                LocationComponentLocator.getDeviceInfo().configure(LocationComponentLocator.getConfigHandler().getConfig());
                LocationComponentLocator.getDeviceInfo().start();
                LocationComponentLocator.getStateTracker().initialize();

                // The state tracker is enabled only when both the remote tracking config and the
                // app's options allow background wakeup; otherwise it is explicitly disabled.
                if(LocationComponentLocator.getTrackingConfig().isWakeupEnabled() && config.isBackgroundWakeupEnabled())
                {
                    LocationComponentLocator.getStateTracker().enable();
                }
                else
                {
                    LocationComponentLocator.getStateTracker().disable();
                }

                // An invalid client id does not stop the earlier setup steps; the SDK module and
                // core main module are disabled only afterwards.
                if(!LocationPermissionChecker.isClientIdRegistered(AppContext.get()))
                {
                    DevLogger.e("Error: InLoco.init called without any id or secret");
                    sdkModule.disable();
                    Core.Modules.main.disable();
                }
            }

            protected void installExceptionHandler(Context context, InLocoOptions config)
            {
                UncaughtExceptionHandlers.getInstance().register(context, new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex)
                    {
                        // Routes exceptions delivered to the registered handler to this module's
                        // onError, which logs them and disables the SDK and core main modules.
                        onError(ex);
                    }
                });
            }
        };
    }

    private static Map<String, Serializable> buildInitParams(InLocoOptions options)
    {
        Map<String, Serializable> params = new HashMap<String, Serializable>();

        // A null key leaves out both app_id and location_app_id; a non-null key goes under both
        // names. dev is always present.
        String locationKey = options.getLocationKey();
        if(locationKey != null)
        {
            params.put("app_id", locationKey);
            params.put("location_app_id", locationKey);
        }

        params.put("dev", options.isDevelopmentEnvironment());

        return params;
    }

}
