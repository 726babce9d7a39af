package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.AdException;
import com.nornera.android.core.private_.BatchPolicyConfig;
import com.nornera.android.core.private_.PersistedConfig;
import com.nornera.android.core.private_.ReloadPolicyConfig;
import com.nornera.android.core.private_.RetryPolicyConfig;
import com.nornera.android.core.private_.UploadPolicyConfig;
import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

/**
 * Persisted mirror of LocationConfig. Field names do not match the LocationConfig getters; the
 * pairing is set by applySettings and buildConfig.
 */
public class LocationSdkConfig extends PersistedConfig
{
    public static final String TAG = LogTag.of(LocationConfig.class);

    UserActivityConfig locationSettings;
    ServiceConfig geoSettings;
    ScanConfig activitySettings;
    VisitMonitorConfig batterySettings;
    VehicleDetectionConfig networkSettings;
    PlaceMonitorConfig sensorSettings;
    BleConfig bleSettings;
    UploadPolicyConfig cellSettings;
    UploadPolicyConfig extraSettings;
    WifiApConfig wifiSettings;
    UsageConfig scanSettings;

    public LocationSdkConfig(Context context)
    {
        super(context, 1);
    }

    public ServiceConfig getServiceConfig()
    {
        return geoSettings;
    }

    public UploadPolicyConfig getStorageConfig()
    {
        return cellSettings;
    }

    /**
     * Must stay the reverse of buildConfig. Each field set here is read back there by the matching
     * setter.
     */
    public void applySettings(final LocationConfig config)
    {
        this.locationSettings = new UserActivityConfig(config.getGeofenceSettings());
        this.geoSettings = new ServiceConfig(config.getScanSettings());
        this.activitySettings = new ScanConfig(config.getLocationSettings());
        this.cellSettings = new UploadPolicyConfig(config.getUploadPolicy());
        this.batterySettings = new VisitMonitorConfig(config.getActivitySettings());
        this.networkSettings = new VehicleDetectionConfig(config.getWifiSettings());
        this.sensorSettings = new PlaceMonitorConfig(config.getSensorSettings());
        this.bleSettings = new BleConfig(config.getBeaconSettings());
        this.wifiSettings = new WifiApConfig(config.getRequestSettings());
        this.retryPolicyConfig = new RetryPolicyConfig(config.getRetryPolicy());
        this.scanSettings = new UsageConfig(config.getRefreshSettings());
        this.batchPolicyConfig = new BatchPolicyConfig(config.getBatchPolicy());
        this.reloadPolicyConfig = new ReloadPolicyConfig(config.getReloadPolicy());
        this.extraSettings = new UploadPolicyConfig(config.getSecondaryUploadPolicy());
    }

    public LocationConfig buildConfig()
    {
        // Metadata inherited from PersistedConfig goes into every built config.
        LocationConfig.LocationConfigBuilder builder = (LocationConfig.LocationConfigBuilder) new LocationConfig.LocationConfigBuilder().setMetadata(metadata);

        // A null section is left unset on the builder.
        if (locationSettings != null)
            builder.setGeofenceSettings(locationSettings.build());
        if (geoSettings != null)
            builder.setScanSettings(geoSettings.build());
        if (activitySettings != null)
            builder.setLocationSettings(activitySettings.build());
        if (cellSettings != null)
            builder.setUploadPolicy(cellSettings.build());
        if (batterySettings != null)
            builder.setActivitySettings(batterySettings.build());
        if (networkSettings != null)
            builder.setWifiSettings(networkSettings.build());
        if (sensorSettings != null)
            builder.setSensorSettings(sensorSettings.build());
        if (bleSettings != null)
            builder.setBeaconSettings(bleSettings.build());
        if (wifiSettings != null)
            builder.setRequestSettings(wifiSettings.toConfig());
        if (retryPolicyConfig != null)
            builder.setRetryPolicy(retryPolicyConfig.build());
        if (scanSettings != null)
            builder.setRefreshSettings(scanSettings.build());
        if (batchPolicyConfig != null)
            builder.setBatchPolicy(batchPolicyConfig.build());
        if (reloadPolicyConfig != null)
            builder.setReloadPolicy(reloadPolicyConfig.build());
        if (extraSettings != null)
            builder.setSecondaryUploadPolicy(extraSettings.build());

        return builder.build();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObject) throws AdException
    {
        // The base fields are parsed before the location-specific ones.
        super.parseFromJSON(jsonObject);
        LocationConfigJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        final JSONObject json = super.parseToJSON();
        // The location JSON is merged into the base JSON, and the base object is what gets
        // returned.
        JsonUtils.merge(LocationConfigJson.toJson(this), json);
        return json;
    }

    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public void resetToDefaults()
    {
        // Afterwards each of the eleven sections declared here is non-null: it is cleared in place
        // if present, or created empty if absent.
        super.resetToDefaults();

        if (locationSettings != null)
        {
            locationSettings.clear();
        }
        else
        {
            locationSettings = new UserActivityConfig();
        }

        if (geoSettings != null)
        {
            geoSettings.clear();
        }
        else
        {
            geoSettings = new ServiceConfig();
        }

        if (activitySettings != null)
        {
            activitySettings.clear();
        }
        else
        {
            activitySettings = new ScanConfig();
        }

        if (batterySettings != null)
        {
            batterySettings.clear();
        }
        else
        {
            batterySettings = new VisitMonitorConfig();
        }

        if (networkSettings != null)
        {
            networkSettings.clear();
        }
        else
        {
            networkSettings = new VehicleDetectionConfig();
        }

        if (sensorSettings != null)
        {
            sensorSettings.clear();
        }
        else
        {
            sensorSettings = new PlaceMonitorConfig();
        }

        if (bleSettings != null)
        {
            bleSettings.clear();
        }
        else
        {
            bleSettings = new BleConfig();
        }

        if (cellSettings != null)
        {
            cellSettings.clear();
        }
        else
        {
            cellSettings = new UploadPolicyConfig();
        }

        if (wifiSettings != null)
        {
            // WifiApConfig is emptied with reset rather than clear.
            wifiSettings.reset();
        }
        else
        {
            wifiSettings = new WifiApConfig();
        }

        if (scanSettings != null)
        {
            scanSettings.clear();
        }
        else
        {
            scanSettings = new UsageConfig();
        }

        if (extraSettings != null)
        {
            extraSettings.clear();
        }
        else
        {
            extraSettings = new UploadPolicyConfig();
        }
    }

    @Override
    public String getUniqueName()
    {
        // A fixed string, so renaming the class does not change it.
        return "LocationSdkConfig";
    }
}
