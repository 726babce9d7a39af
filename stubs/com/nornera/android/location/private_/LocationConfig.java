// Stand-in for the location SDK (outside code, served by no registry): the location config as the SDK uses it,
// each settings group of LocationSdkConfig built into its model (the reload policy is SdkConfig's section).
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BatchPolicy;
import com.nornera.android.core.private_.ReloadPolicy;
import com.nornera.android.core.private_.RetryPolicy;
import com.nornera.android.core.private_.SdkConfig;
import com.nornera.android.core.private_.UploadPolicy;

public class LocationConfig extends SdkConfig {
    private final UserActivitySettings geofenceSettings;
    private final ServiceSettings scanSettings;
    private final ScanSettings locationSettings;
    private final UploadPolicy uploadPolicy;
    private final VisitMonitorSettings activitySettings;
    private final VehicleDetectionSettings wifiSettings;
    private final PlaceMonitorSettings sensorSettings;
    private final BeaconSettings beaconSettings;
    private final WifiApSettings requestSettings;
    private final RetryPolicy retryPolicy;
    private final UsageSettings refreshSettings;
    private final BatchPolicy batchPolicy;
    private final UploadPolicy secondaryUploadPolicy;

    LocationConfig(LocationConfigBuilder builder) {
        super(builder);
        geofenceSettings = builder.geofenceSettings;
        scanSettings = builder.scanSettings;
        locationSettings = builder.locationSettings;
        uploadPolicy = builder.uploadPolicy;
        activitySettings = builder.activitySettings;
        wifiSettings = builder.wifiSettings;
        sensorSettings = builder.sensorSettings;
        beaconSettings = builder.beaconSettings;
        requestSettings = builder.requestSettings;
        retryPolicy = builder.retryPolicy;
        refreshSettings = builder.refreshSettings;
        batchPolicy = builder.batchPolicy;
        secondaryUploadPolicy = builder.secondaryUploadPolicy;
    }

    public ReloadPolicy getReloadPolicy() {
        return getReloadConfig();
    }

    public UserActivitySettings getGeofenceSettings() {
        return geofenceSettings;
    }

    public ServiceSettings getScanSettings() {
        return scanSettings;
    }

    public ScanSettings getLocationSettings() {
        return locationSettings;
    }

    public UploadPolicy getUploadPolicy() {
        return uploadPolicy;
    }

    public VisitMonitorSettings getActivitySettings() {
        return activitySettings;
    }

    public VehicleDetectionSettings getWifiSettings() {
        return wifiSettings;
    }

    public PlaceMonitorSettings getSensorSettings() {
        return sensorSettings;
    }

    public BeaconSettings getBeaconSettings() {
        return beaconSettings;
    }

    public WifiApSettings getRequestSettings() {
        return requestSettings;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public UsageSettings getRefreshSettings() {
        return refreshSettings;
    }

    public BatchPolicy getBatchPolicy() {
        return batchPolicy;
    }

    public UploadPolicy getSecondaryUploadPolicy() {
        return secondaryUploadPolicy;
    }

    /** A builder holding every section of this config. */
    @Override
    public SdkConfig.Builder createBuilder() {
        LocationConfigBuilder builder = new LocationConfigBuilder();
        builder.geofenceSettings = geofenceSettings;
        builder.scanSettings = scanSettings;
        builder.locationSettings = locationSettings;
        builder.uploadPolicy = uploadPolicy;
        builder.activitySettings = activitySettings;
        builder.wifiSettings = wifiSettings;
        builder.sensorSettings = sensorSettings;
        builder.beaconSettings = beaconSettings;
        builder.requestSettings = requestSettings;
        builder.retryPolicy = retryPolicy;
        builder.refreshSettings = refreshSettings;
        builder.batchPolicy = batchPolicy;
        builder.secondaryUploadPolicy = secondaryUploadPolicy;
        return builder;
    }

    public static class LocationConfigBuilder extends SdkConfig.Builder {
        private UserActivitySettings geofenceSettings;
        private ServiceSettings scanSettings;
        private ScanSettings locationSettings;
        private UploadPolicy uploadPolicy;
        private VisitMonitorSettings activitySettings;
        private VehicleDetectionSettings wifiSettings;
        private PlaceMonitorSettings sensorSettings;
        private BeaconSettings beaconSettings;
        private WifiApSettings requestSettings;
        private RetryPolicy retryPolicy;
        private UsageSettings refreshSettings;
        private BatchPolicy batchPolicy;
        private UploadPolicy secondaryUploadPolicy;

        @Override
        public SdkConfig.Builder asBuilder() {
            return this;
        }

        public LocationConfigBuilder setReloadPolicy(ReloadPolicy reloadPolicy) {
            setSection(reloadPolicy);
            return this;
        }

        public LocationConfigBuilder setGeofenceSettings(UserActivitySettings geofenceSettings) {
            this.geofenceSettings = geofenceSettings;
            return this;
        }

        public LocationConfigBuilder setScanSettings(ServiceSettings scanSettings) {
            this.scanSettings = scanSettings;
            return this;
        }

        public LocationConfigBuilder setLocationSettings(ScanSettings locationSettings) {
            this.locationSettings = locationSettings;
            return this;
        }

        public LocationConfigBuilder setUploadPolicy(UploadPolicy uploadPolicy) {
            this.uploadPolicy = uploadPolicy;
            return this;
        }

        public LocationConfigBuilder setActivitySettings(VisitMonitorSettings activitySettings) {
            this.activitySettings = activitySettings;
            return this;
        }

        public LocationConfigBuilder setWifiSettings(VehicleDetectionSettings wifiSettings) {
            this.wifiSettings = wifiSettings;
            return this;
        }

        public LocationConfigBuilder setSensorSettings(PlaceMonitorSettings sensorSettings) {
            this.sensorSettings = sensorSettings;
            return this;
        }

        public LocationConfigBuilder setBeaconSettings(BeaconSettings beaconSettings) {
            this.beaconSettings = beaconSettings;
            return this;
        }

        public LocationConfigBuilder setRequestSettings(WifiApSettings requestSettings) {
            this.requestSettings = requestSettings;
            return this;
        }

        public LocationConfigBuilder setRetryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public LocationConfigBuilder setRefreshSettings(UsageSettings refreshSettings) {
            this.refreshSettings = refreshSettings;
            return this;
        }

        public LocationConfigBuilder setBatchPolicy(BatchPolicy batchPolicy) {
            this.batchPolicy = batchPolicy;
            return this;
        }

        public LocationConfigBuilder setSecondaryUploadPolicy(UploadPolicy secondaryUploadPolicy) {
            this.secondaryUploadPolicy = secondaryUploadPolicy;
            return this;
        }

        public LocationConfig build() {
            return new LocationConfig(this);
        }
    }
}
