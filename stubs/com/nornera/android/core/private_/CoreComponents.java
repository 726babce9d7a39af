// Stand-in for the location/ads SDK core (outside code, served by no registry): the core's parts, built once on the
// app's context and handed to each SDK's components (the core side of the service locators).
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.util.ConnectivityHelper;
import com.nornera.android.core.util.DimensionTransformer;
import com.nornera.android.core.util.Utilities;

public class CoreComponents {
    private final Logger logger = new Logger();
    private final Clock clock = new Clock();
    private final SdkSettings settings = new SdkSettings();
    private final ConfigFlags configFlags = new ConfigFlags();
    private final SessionTracker sessionTracker = new SessionTracker();
    private final DimensionTransformer transformer;
    private final PermissionsManager permissionsManager = new PermissionsManager();
    private final Utilities utilities = new Utilities();
    private final Storage storage = new Storage();
    private final DeviceInfoManager deviceInfoManager = new DeviceInfoManager();
    private final ConnectivityHelper connectivityHelper = new ConnectivityHelper();
    private final FeatureFlags featureFlags = new FeatureFlags();

    public CoreComponents(Context context) {
        AppContext.set(context);
        transformer = new DimensionTransformer(AppContext.get().getResources().getDisplayMetrics().density);
    }

    public Logger getLogger() {
        return logger;
    }

    public Clock getClock() {
        return clock;
    }

    public SdkSettings getSettings() {
        return settings;
    }

    public ConfigFlags getConfigFlags() {
        return configFlags;
    }

    public SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    public DimensionTransformer getTransformer() {
        return transformer;
    }

    public PermissionsManager getPermissionsManager() {
        return permissionsManager;
    }

    public Utilities getUtilities() {
        return utilities;
    }

    public Storage getStorage() {
        return storage;
    }

    public DeviceInfoManager getDeviceInfoManager() {
        return deviceInfoManager;
    }

    public ConnectivityHelper getConnectivityHelper() {
        return connectivityHelper;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }
}
