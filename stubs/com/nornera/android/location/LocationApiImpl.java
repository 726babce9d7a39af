// Stand-in for a missing part of the location SDK copy: a plain stand-in for the location updates engine (no
// device services): it reports no location; starting updates schedules the SDK's periodic location job.
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.DeviceInfoManager;
import com.nornera.android.core.private_.FeatureFlags;
import com.nornera.android.core.private_.SystemTaskScheduler;
import com.nornera.android.location.private_.AppLifecycle;
import com.nornera.android.location.private_.ConfigHandler;
import com.nornera.android.location.private_.ListenerRegistry;
import com.nornera.android.location.private_.LocationEventListener2;
import com.nornera.android.location.private_.LocationJobScheduler;
import com.nornera.android.location.private_.LocationProviderSource;
import com.nornera.android.location.private_.LocationResolver;
import com.nornera.android.location.private_.TrackingConfig;
import com.nornera.android.location.private_.WifiProvider;

public class LocationApiImpl implements LocationApi {
    private final Context context;

    private LocationApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void startUpdates() {
        new LocationJobScheduler(context, new SystemTaskScheduler(context)).schedule();
    }

    @Override
    public void notifyUserActivity() {
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder featureFlags(FeatureFlags value) {
            return this;
        }

        public Builder locationDataManager(LocationEventListener2 value) {
            return this;
        }

        public Builder configHandler(ConfigHandler value) {
            return this;
        }

        public Builder locationProviderSource(LocationProviderSource value) {
            return this;
        }

        public Builder wifiProvider(WifiProvider value) {
            return this;
        }

        public Builder permissionsManager(PermissionsManager value) {
            return this;
        }

        public Builder listenerRegistry(ListenerRegistry value) {
            return this;
        }

        public Builder logger(Logger value) {
            return this;
        }

        public Builder locationResolver(LocationResolver value) {
            return this;
        }

        public Builder configFlags(ConfigFlags value) {
            return this;
        }

        public Builder locationProvider(LocationProvider value) {
            return this;
        }

        public Builder deviceInfoManager(DeviceInfoManager value) {
            return this;
        }

        public Builder clock(Clock value) {
            return this;
        }

        public Builder trackingConfig(TrackingConfig value) {
            return this;
        }

        public Builder appLifecycle(AppLifecycle value) {
            return this;
        }

        public LocationApiImpl build() {
            return new LocationApiImpl(context);
        }
    }
}
