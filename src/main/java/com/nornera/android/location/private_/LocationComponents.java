/*
 * Contract for the object registered with LocationComponentLocator: the core component plus each
 * location service, one getter apiece.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.CoreComponents;
import com.nornera.android.core.private_.RegistrableComponent;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.geofencing.GeofencingManager;

public interface LocationComponents extends RegistrableComponent
{
    /**
     * LocationComponentLocator reaches every core service, such as the clock and logger, through
     * this getter.
     */
    CoreComponents getCoreComponent();

    LocationEventListener2 getLocationDataManager();

    ConfigHandler getConfigHandler();

    WifiProvider getWifiStateSource();

    LocationProviderSource getProviderStateSource();

    GeofencingManager getGeofencingManager();

    LocationApi getLocationApi();

    StateTracker getStateTracker();

    ScreenTracker getScreenTracker();

    DataCollectionStatusManager getTriggerManager();

    ConsentManager getConsentManager();

    TrackingConfig getTrackingConfig();

    AppLifecycle getAppLifecycle();
}
