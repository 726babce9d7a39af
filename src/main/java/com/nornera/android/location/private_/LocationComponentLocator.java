/*
 * Gives static, process-wide access to the object stored through register, handing out its
 * location services and the core services it carries. Every public getter takes one of two routes:
 * core services go through getCoreComponent, and location services go through getComponents. Each
 * getter wraps its lookup in a catch for NullPointerException and answers with getFallback. Real
 * objects come back only after register has run; no other call order is needed.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ComponentRegistry;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.DeviceInfoManager;
import com.nornera.android.core.private_.FeatureFlags;
import com.nornera.android.core.util.FallbackFactory;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.geofencing.GeofencingManager;

/**
 * Static access to the registered LocationComponents. Every getter returns a FallbackFactory stand-in
 * instead of failing when nothing is registered.
 */
public class LocationComponentLocator
{
    /**
     * Used only as the log tag handed to FallbackFactory.
     */
    private static final String LOG_TAG = LogTag.of(LocationComponentLocator.class);

    /**
     * Stores the components under a fixed key. getComponents reads the same literal, so the two
     * strings must stay identical.
     */
    public static void register(LocationComponents components)
    {
        ComponentRegistry.register("LA8RBAKDSD:PAGFMDLQE34", components);
    }

    public static PermissionsManager getPermissionsManager()
    {
        PermissionsManager permissionsManager;

        try {
            // A null from the registry, or a null core component, makes the chained call throw
            // NullPointerException, which selects the fallback. A getter that returns null without
            // throwing passes that null on to the caller.
            permissionsManager = getCoreComponent().getPermissionsManager();
        } catch (NullPointerException exception) {
            permissionsManager = getFallback(PermissionsManager.class);
        }

        return permissionsManager;
    }

    public static Clock getClock()
    {
        Clock clock;

        try {
            clock = getCoreComponent().getClock();
        } catch (NullPointerException exception) {
            clock = getFallback(Clock.class);
        }

        return clock;
    }

    public static DeviceInfoManager getDeviceInfo()
    {
        DeviceInfoManager deviceInfo;

        try {
            deviceInfo = getCoreComponent().getDeviceInfoManager();
        } catch (NullPointerException exception) {
            deviceInfo = getFallback(DeviceInfoManager.class);
        }

        return deviceInfo;
    }

    public static ConfigFlags getPrivacyConsent()
    {
        ConfigFlags privacyConsent;

        try {
            privacyConsent = getCoreComponent().getConfigFlags();
        } catch (NullPointerException exception) {
            privacyConsent = getFallback(ConfigFlags.class);
        }

        return privacyConsent;
    }

    public static FeatureFlags getFeatureFlags()
    {
        FeatureFlags featureFlags;

        try {
            featureFlags = getCoreComponent().getFeatureFlags();
        } catch (NullPointerException exception) {
            featureFlags = getFallback(FeatureFlags.class);
        }

        return featureFlags;
    }

    /**
     * From here on the getters read the location components directly, so only a null registry
     * entry, not a null core component, leads to the fallback.
     */
    public static ScreenTracker getScreenTracker()
    {
        ScreenTracker screenTracker;

        try {
            screenTracker = getComponents().getScreenTracker();
        } catch (NullPointerException exception) {
            screenTracker = getFallback(ScreenTracker.class);
        }

        return screenTracker;
    }

    public static LocationEventListener2 getLocationDataManager()
    {
        LocationEventListener2 locationDataManager;

        try {
            locationDataManager = getComponents().getLocationDataManager();
        } catch (NullPointerException exception) {
            locationDataManager = getFallback(LocationEventListener2.class);
        }

        return locationDataManager;
    }

    public static ConfigHandler getConfigHandler()
    {
        ConfigHandler configHandler;

        try {
            configHandler = getComponents().getConfigHandler();
        } catch (NullPointerException exception) {
            configHandler = getFallback(ConfigHandler.class);
        }

        return configHandler;

    }

    public static WifiProvider getWifiStateSource()
    {
        WifiProvider wifiStateSource;

        try {
            wifiStateSource = getComponents().getWifiStateSource();
        } catch (NullPointerException exception) {
            wifiStateSource = getFallback(WifiProvider.class);
        }

        return wifiStateSource;
    }

    public static GeofencingManager getGeofencingManager()
    {
        GeofencingManager geofenceEngine;

        try {
            geofenceEngine = getComponents().getGeofencingManager();
        } catch (NullPointerException exception) {
            geofenceEngine = getFallback(GeofencingManager.class);
        }

        return geofenceEngine;
    }

    public static LocationApi getLocationApi()
    {
        LocationApi locationApi;

        try {
            locationApi = getComponents().getLocationApi();
        } catch (NullPointerException exception) {
            locationApi = getFallback(LocationApi.class);
        }

        return locationApi;
    }

    public static StateTracker getStateTracker()
    {
        StateTracker stateTracker;

        try {
            stateTracker = getComponents().getStateTracker();
        } catch (NullPointerException exception) {
            stateTracker = getFallback(StateTracker.class);
        }

        return stateTracker;
    }

    public static LocationProviderSource getProviderStateSource()
    {
        LocationProviderSource providerStateSource;

        try {
            providerStateSource = getComponents().getProviderStateSource();
        } catch (NullPointerException exception) {
            providerStateSource = getFallback(LocationProviderSource.class);
        }

        return providerStateSource;
    }

    public static DataCollectionStatusManager getTriggerManager()
    {
        DataCollectionStatusManager triggerManager;

        try {
            triggerManager = getComponents().getTriggerManager();
        } catch (NullPointerException exception) {
            triggerManager = getFallback(DataCollectionStatusManager.class);
        }

        return triggerManager;
    }

    public static ConsentManager getConsentManager()
    {
        ConsentManager consentManager;

        try {
            consentManager = getComponents().getConsentManager();
        } catch (NullPointerException exception) {
            consentManager = getFallback(ConsentManager.class);
        }

        return consentManager;
    }

    public static TrackingConfig getTrackingConfig()
    {
        TrackingConfig trackingConfig;
        try {
            trackingConfig = getComponents().getTrackingConfig();
        } catch (NullPointerException exception) {
            trackingConfig = getFallback(TrackingConfig.class);
        }

        return trackingConfig;
    }

    public static AppLifecycle getAppLifecycle()
    {
        AppLifecycle appLifecycle;

        try {
            appLifecycle = getComponents().getAppLifecycle();
        } catch (NullPointerException exception) {
            appLifecycle = getFallback(AppLifecycle.class);
        }

        return appLifecycle;
    }


    /**
     * The cast lets a null entry through, and it then fails at the first call on it, inside the
     * getters' try blocks. An entry of another type throws ClassCastException, which no getter
     * catches.
     */
    private static LocationComponents getComponents()
    {
        return (LocationComponents) ComponentRegistry.get("LA8RBAKDSD:PAGFMDLQE34");
    }

    /**
     * The throws clause names an unchecked exception, so callers are not forced to catch it; every
     * getter here catches it anyway.
     */
    private static CoreComponents getCoreComponent() throws NullPointerException
    {
        return getComponents().getCoreComponent();
    }

    public static Logger getLogger()
    {
        Logger logger;

        try {
            logger = getCoreComponent().getLogger();
        } catch (NullPointerException exception) {
            logger = getFallback(Logger.class);
        }

        return logger;
    }

    /**
     * Passes this class's log tag and an initialization message to FallbackFactory.create, which
     * supplies an object of the requested type.
     */
    private static <T> T getFallback(Class<T> clazz)
    {
        return FallbackFactory.create(clazz, LOG_TAG, "The SDK must be initiated before calling this method.");
    }
}
