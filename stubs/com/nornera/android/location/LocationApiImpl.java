// Stand-in for a missing part of the location SDK copy: a plain stand-in for the location updates engine.
// Starting updates schedules the SDK's periodic location job and starts the location components on the SDK's
// bus (Bluetooth and Wi-Fi scanners, location tracker); at the start and on each user activity it asks them for
// one reading each (a fresh location fix), which they hand to the data manager; it keeps the last answer of each.
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.private_.BusEvent;
import com.nornera.android.core.private_.EventDispatcher;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.DeviceInfoManager;
import com.nornera.android.core.private_.FeatureFlags;
import com.nornera.android.core.private_.SystemTaskScheduler;
import com.nornera.android.location.private_.AppLifecycle;
import com.nornera.android.location.private_.BleScanEvent;
import com.nornera.android.location.private_.BluetoothScanner;
import com.nornera.android.location.private_.BusListener;
import com.nornera.android.location.private_.ConfigHandler;
import com.nornera.android.location.private_.EventBus2;
import com.nornera.android.location.private_.GpsFix;
import com.nornera.android.location.private_.ListenerRegistry;
import com.nornera.android.location.private_.LocationComponent;
import com.nornera.android.location.private_.LocationError;
import com.nornera.android.location.private_.LocationEventListener2;
import com.nornera.android.location.private_.LocationJobScheduler;
import com.nornera.android.location.private_.LocationProviderSource;
import com.nornera.android.location.private_.LocationRequestEvent;
import com.nornera.android.location.private_.LocationTracker;
import com.nornera.android.location.private_.LocationResolver;
import com.nornera.android.location.private_.TrackingConfig;
import com.nornera.android.location.private_.ScanReport;
import com.nornera.android.location.private_.ScanRequestEvent;
import com.nornera.android.location.private_.SensorBatch;
import com.nornera.android.location.private_.WifiProvider;
import com.nornera.android.location.private_.WifiScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationApiImpl implements LocationApi {
    private final Context context;
    private final EventDispatcher bus = new EventDispatcher();
    private final List<LocationComponent> components = new ArrayList<>();
    private final Map<String, Object> lastAnswers = new LinkedHashMap<>();
    private boolean started;

    private LocationApiImpl(Builder builder) {
        this.context = builder.context;
        components.add(new BluetoothScanner.Builder(context, bus).withClock(builder.clock).withCallback(builder.dataManager)
                .withConfig(builder.configHandler).withLocationProvider(builder.providerSource).build());
        components.add(new WifiScanner.Builder(context, bus).withClock(builder.clock).withCallback(builder.dataManager)
                .withConfig(builder.configHandler).withWifiProvider(builder.wifiProvider).build());
        components.add(new LocationTracker.Builder(context, bus).withClock(builder.clock).withCallback(builder.dataManager)
                .withConfig(builder.configHandler).withLocationProvider(builder.providerSource).withResolver(builder.locationResolver).build());
    }

    @Override
    public void initialize() {
    }

    @Override
    public synchronized void startUpdates() {
        new LocationJobScheduler(context, new SystemTaskScheduler(context)).schedule();
        if (!started) {
            started = true;
            for (LocationComponent component : components) {
                component.onStart();
            }
        }
        requestReadings();
    }

    @Override
    public void notifyUserActivity() {
        if (started) {
            requestReadings();
        }
    }

    private void requestReadings() {
        bus.post(new BleScanEvent(new EventBus2<SensorBatch>(answer("bluetooth"))));
        bus.post(new ScanRequestEvent(new EventBus2<ScanReport>(answer("wifi"))));
        bus.post(new LocationRequestEvent(new EventBus2<GpsFix>(answer("location")), 1, true));
    }

    private BusListener answer(final String source) {
        return new BusListener(null) {
            @Override
            public void handle(BusEvent event) {
            }

            @Override
            public void onResult(Object result) {
                keep(source, result);
            }

            @Override
            public void onError(LocationError error) {
                keep(source, error);
            }
        };
    }

    private synchronized void keep(String source, Object answer) {
        lastAnswers.put(source, answer);
    }

    @Override
    public synchronized String toString() {
        return "LocationApiImpl{components " + components.size() + (started ? " started" : "") + ", last answers " + lastAnswers + '}';
    }

    public static class Builder {
        private Context context;
        private LocationEventListener2 dataManager;
        private ConfigHandler configHandler;
        private LocationProviderSource providerSource;
        private WifiProvider wifiProvider;
        private LocationResolver locationResolver;
        private Clock clock;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder featureFlags(FeatureFlags value) {
            return this;
        }

        public Builder locationDataManager(LocationEventListener2 value) {
            dataManager = value;
            return this;
        }

        public Builder configHandler(ConfigHandler value) {
            configHandler = value;
            return this;
        }

        public Builder locationProviderSource(LocationProviderSource value) {
            providerSource = value;
            return this;
        }

        public Builder wifiProvider(WifiProvider value) {
            wifiProvider = value;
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
            locationResolver = value;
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
            clock = value;
            return this;
        }

        public Builder trackingConfig(TrackingConfig value) {
            return this;
        }

        public Builder appLifecycle(AppLifecycle value) {
            return this;
        }

        public LocationApiImpl build() {
            return new LocationApiImpl(this);
        }
    }
}
