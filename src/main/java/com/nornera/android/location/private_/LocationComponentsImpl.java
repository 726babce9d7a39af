/*
 * Builds and wires the whole set of location services from a context, an options object and the
 * core components, then keeps them for the getters the locator uses. The constructor pulls shared
 * services from the core component once and passes them into builders. It creates each part after
 * those it depends on, so the field order is not the build order. Once all parts exist, it applies
 * the starting consent and data-collection flags and the upload policy. installedPackages,
 * locationEngine, contextMonitor and eventSource have no getter and reach callers only inside the
 * objects built here.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.DeviceInfoManager;
import com.nornera.android.core.private_.FeatureFlags;
import com.nornera.android.core.private_.Storage;
import com.nornera.android.core.util.ConnectivityHelper;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.LocationApiImpl;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.LocationProviderImpl;
import com.nornera.android.location.geofencing.GeofencingManager;
import com.nornera.android.location.geofencing.GeofencingManagerImpl;

public final class LocationComponentsImpl implements LocationComponents
{
    private CoreComponents coreComponent;
    private LocationEventListener2 locationDataManager;
    private ConfigHandler configHandler;
    private WifiProvider wifiStateSource;
    private LocationProviderSource providerStateSource;
    private GeofencingManager geofencingManager;
    private StateTracker stateTracker;
    private DataCollectionStatusManager triggerManager;
    private InstalledPackagesProvider installedPackages;
    private LocationProvider locationEngine;
    private LocationResolver contextMonitor;
    private ListenerRegistry eventSource;
    private ScreenTracker screenTracker;
    private ConsentManager consentManager;
    private TrackingConfig trackingConfig;
    private AppLifecycle appLifecycle;
    private LocationApi locationApi;

    /**
     * coreComponent must not be null, since its getters are called at once. The options object
     * supplies the location key, the screen and location tracking switches and the consent
     * settings.
     */
    public LocationComponentsImpl(Context context, InLocoOptions inLocoOptions, CoreComponents coreComponent)
    {
        this.coreComponent = coreComponent;
        Logger logger = coreComponent.getLogger();
        Clock clock = coreComponent.getClock();
        Storage storage = coreComponent.getStorage();
        PermissionsManager permissionsManager = coreComponent.getPermissionsManager();
        DeviceInfoManager deviceProfile = coreComponent.getDeviceInfoManager();
        ConnectivityHelper connectivityHelper = coreComponent.getConnectivityHelper();
        ConfigFlags privacyConsent = coreComponent.getConfigFlags();
        FeatureFlags featureFlags = coreComponent.getFeatureFlags();

        // One request factory is shared by the location provider and the location data manager.
        LocationRequestFactory locationEngineFactory = new LocationRequestFactory.Builder()
                .context(context)
                .locationKey(inLocoOptions.getLocationKey())
                .clock(clock)
                .connectivityHelper(connectivityHelper)
                .configFlags(privacyConsent)
                .build();

        // SensorStateStore and InstalledPackagesStore put the context into AppContext when
        // constructed. SensorStateStore reads wifi and provider state through
        // LocationComponentLocator, so before registration it gets fallback sources.
        SensorStateStore sensorStateProvider = new SensorStateStore(context);
        AppActionMonitor eventsProvider = new AppActionMonitor();

        UserSessionDatabase sessionProvider = new UserSessionDatabase(context);
        installedPackages = new InstalledPackagesStore(context);

        // Built before the config handler, which takes it as its location client.
        locationEngine = new LocationProviderImpl.Builder()
                .context(context)
                .storage(storage)
                .logger(logger)
                .requestFactory(locationEngineFactory)
                .build();

        // The config handler is read below for scan settings, the remote opt-out and the upload
        // policy, so it is built before everything that reads it.
        configHandler = new LocationConfigHandler.LocationConfigHandlerBuilder()
                .withContext(context)
                .withLogger(logger)
                .withClock(clock)
                .withStorage(storage)
                .withLocationClient(locationEngine)
                .withConfigListener(privacyConsent)
                .withSanitizer(new LocationConfigSanitizer())
                .build();

        // Needs configHandler, the shared request factory, the installed packages store, the
        // sensor store and the session database, all created above.
        locationDataManager = new LocationDataManager.Builder()
                .context(context)
                .configHandler(configHandler)
                .logger(logger)
                .clock(clock)
                .storage(storage)
                .installedPackagesProvider(installedPackages)
                .requestFactory(locationEngineFactory)
                .sensorStateStore(sensorStateProvider)
                .userSessionDatabase(sessionProvider)
                .configFlags(privacyConsent)
                .build();

        // The screen tracker receives the location data manager as its event manager and shares
        // the session database with it.
        screenTracker = new UserSessionManager.Builder()
                .setContext(context)
                .setMonitor(eventsProvider)
                .setEventManager(locationDataManager)
                .setTimeProvider(clock)
                .setConfigHandler(configHandler)
                .setDatabase(sessionProvider)
                .setEnabled(inLocoOptions.isScreenTrackingEnabled())
                .build();

        // Takes two switches, the local option and the config handler's scan-settings value; how
        // they combine is decided inside TrackingConfigImpl.
        trackingConfig = new TrackingConfigImpl.Builder()
                .locationTrackingEnabled(inLocoOptions.isLocationTrackingEnabled())
                .configTrackingEnabled(configHandler.getScanSettings().isLocationTrackingEnabled())
                .build();

        wifiStateSource = new WifiProviderImpl(context);
        providerStateSource = new LocationProviderSourceImpl(context);

        geofencingManager = new GeofencingManagerImpl(context);
        stateTracker = new StateTrackerImpl(context, deviceProfile);

        // Needs locationDataManager, configHandler and trackingConfig, so it must come after all
        // three.
        triggerManager = new DataCollectionStatusManager(
                context, locationDataManager, configHandler, trackingConfig);

        consentManager = new ConsentManager(privacyConsent, locationDataManager, clock);

        contextMonitor = new LocationResolverImpl(context);

        eventSource = new ListenerRegistryImpl(context);

        appLifecycle = new AppLifecycleImpl(context);

        // Built last because it takes nearly every part made above; anything it needs must be
        // created before this point.
        locationApi = new LocationApiImpl.Builder()
                .context(context)
                .featureFlags(featureFlags)
                .locationDataManager(locationDataManager)
                .configHandler(configHandler)
                .locationProviderSource(providerStateSource)
                .wifiProvider(wifiStateSource)
                .permissionsManager(permissionsManager)
                .listenerRegistry(eventSource)
                .logger(logger)
                .locationResolver(contextMonitor)
                .configFlags(privacyConsent)
                .locationProvider(locationEngine)
                .deviceInfoManager(deviceProfile)
                .clock(clock)
                .trackingConfig(trackingConfig)
                .appLifecycle(appLifecycle)
                .build();

        //apply initial config
        privacyConsent.setConsentPending(!inLocoOptions.hasGivenPrivacyConsent(), false);

        // Consent is marked pending when the options report none given yet, and the config
        // handler's remote opt-out sets whether data collection is disabled. Both run after every
        // part is built, so the flags are set with all parts in place.
        privacyConsent.setDataCollectionDisabled(configHandler.isRemoteOptOut(), false);

        privacyConsent.setConsentRequired(inLocoOptions.isUserPrivacyConsentRequired());

        // The core storage takes the upload policy held by the config handler.
        storage.applyConfig(configHandler.getUploadPolicy());
    }

    /**
     * Each getter returns the same instance set in the constructor, with no null check and no
     * rebuild.
     */
    @Override
    public CoreComponents getCoreComponent()
    {
        return coreComponent;
    }

    @Override
    public LocationEventListener2 getLocationDataManager()
    {
        return locationDataManager;
    }

    @Override
    public ConfigHandler getConfigHandler()
    {
        return configHandler;
    }

    @Override
    public WifiProvider getWifiStateSource()
    {
        return wifiStateSource;
    }

    @Override
    public LocationProviderSource getProviderStateSource()
    {
        return providerStateSource;
    }

    @Override
    public GeofencingManager getGeofencingManager()
    {
        return geofencingManager;
    }

    @Override
    public LocationApi getLocationApi()
    {
        return locationApi;
    }

    @Override
    public StateTracker getStateTracker()
    {
        return stateTracker;
    }

    @Override
    public ScreenTracker getScreenTracker()
    {
        return screenTracker;
    }

    @Override
    public DataCollectionStatusManager getTriggerManager()
    {
        return triggerManager;
    }

    @Override
    public ConsentManager getConsentManager()
    {
        return consentManager;
    }

    @Override
    public TrackingConfig getTrackingConfig()
    {
        return trackingConfig;
    }

    @Override
    public AppLifecycle getAppLifecycle()
    {
        return appLifecycle;
    }
}
