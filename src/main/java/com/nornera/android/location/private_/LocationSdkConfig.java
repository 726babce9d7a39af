/*
 * Keeps the location configuration as a set of mutable, serializable section objects on top of
 * PersistedConfig, and converts between them and an immutable LocationConfig. applySettings
 * replaces every section from a built config, and buildConfig assembles a config from whichever
 * sections are non-null. The JSON methods extend the parent's JSON with the section data.
 * LocationConfigHandler parses server JSON into this object, builds the config, writes sanitized
 * values back with applySettings and then saves; when reading the enabled flag throws, it calls
 * resetToDefaults.
 */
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

public class LocationSdkConfig extends PersistedConfig
{
    public static final String TAG = LogTag.of(LocationConfig.class);

    /**
     * Each section holder pairs with one LocationConfig section, as wired in applySettings and
     * buildConfig; for instance, userActivityConfig holds the geofence settings.
     * retryPolicyConfig, batchPolicyConfig, reloadPolicyConfig and metadata come from the parent.
     */
    UserActivityConfig userActivityConfig;
    ServiceConfig serviceConfig;
    ScanConfig scanConfig;
    VisitMonitorConfig visitMonitorConfig;
    VehicleDetectionConfig vehicleDetectionConfig;
    PlaceMonitorConfig placeMonitorConfig;
    BleConfig bleSettings;
    UploadPolicyConfig uploadPolicyConfig;
    UploadPolicyConfig secondaryUploadPolicyConfig;
    WifiApConfig wifiSettings;
    UsageConfig usageConfig;

    public LocationSdkConfig(Context context)
    {
        super(context, 1);
    }

    public ServiceConfig getServiceConfig()
    {
        return serviceConfig;
    }

    /**
     * Returns the primary upload policy section, not secondaryUploadPolicyConfig.
     */
    public UploadPolicyConfig getStorageConfig()
    {
        return uploadPolicyConfig;
    }

    /**
     * Every section, including the parent's retry, batch and reload sections, is replaced by a new
     * holder built from the matching section of the config. The config must be non-null.
     */
    public void applySettings(final LocationConfig config)
    {
        this.userActivityConfig = new UserActivityConfig(config.getGeofenceSettings());
        this.serviceConfig = new ServiceConfig(config.getScanSettings());
        this.scanConfig = new ScanConfig(config.getLocationSettings());
        this.uploadPolicyConfig = new UploadPolicyConfig(config.getUploadPolicy());
        this.visitMonitorConfig = new VisitMonitorConfig(config.getActivitySettings());
        this.vehicleDetectionConfig = new VehicleDetectionConfig(config.getWifiSettings());
        this.placeMonitorConfig = new PlaceMonitorConfig(config.getSensorSettings());
        this.bleSettings = new BleConfig(config.getBeaconSettings());
        this.wifiSettings = new WifiApConfig(config.getRequestSettings());
        this.retryPolicyConfig = new RetryPolicyConfig(config.getRetryPolicy());
        this.usageConfig = new UsageConfig(config.getRefreshSettings());
        this.batchPolicyConfig = new BatchPolicyConfig(config.getBatchPolicy());
        this.reloadPolicyConfig = new ReloadPolicyConfig(config.getReloadPolicy());
        this.secondaryUploadPolicyConfig = new UploadPolicyConfig(config.getSecondaryUploadPolicy());
    }

    /**
     * Sections left null keep whatever default the LocationConfigBuilder gives them. The request
     * settings use WifiApConfig.toConfig rather than build.
     */
    public LocationConfig buildConfig()
    {
        LocationConfig.LocationConfigBuilder builder = (LocationConfig.LocationConfigBuilder) new LocationConfig.LocationConfigBuilder().setMetadata(metadata);

        if (userActivityConfig != null)
            builder.setGeofenceSettings(userActivityConfig.build());
        if (serviceConfig != null)
            builder.setScanSettings(serviceConfig.build());
        if (scanConfig != null)
            builder.setLocationSettings(scanConfig.build());
        if (uploadPolicyConfig != null)
            builder.setUploadPolicy(uploadPolicyConfig.build());
        if (visitMonitorConfig != null)
            builder.setActivitySettings(visitMonitorConfig.build());
        if (vehicleDetectionConfig != null)
            builder.setWifiSettings(vehicleDetectionConfig.build());
        if (placeMonitorConfig != null)
            builder.setSensorSettings(placeMonitorConfig.build());
        if (bleSettings != null)
            builder.setBeaconSettings(bleSettings.build());
        if (wifiSettings != null)
            builder.setRequestSettings(wifiSettings.toConfig());
        if (retryPolicyConfig != null)
            builder.setRetryPolicy(retryPolicyConfig.build());
        if (usageConfig != null)
            builder.setRefreshSettings(usageConfig.build());
        if (batchPolicyConfig != null)
            builder.setBatchPolicy(batchPolicyConfig.build());
        if (reloadPolicyConfig != null)
            builder.setReloadPolicy(reloadPolicyConfig.build());
        if (secondaryUploadPolicyConfig != null)
            builder.setSecondaryUploadPolicy(secondaryUploadPolicyConfig.build());

        return builder.build();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObject) throws AdException
    {
        // The parent reads its own fields first, and then LocationConfigJson fills the section
        // holders from the same object.
        super.parseFromJSON(jsonObject);
        LocationConfigJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws AdException
    {
        // The JSON from LocationConfigJson is combined through JsonUtils.merge with the object the
        // parent produced, and that object is returned.
        final JSONObject json = super.parseToJSON();
        JsonUtils.merge(LocationConfigJson.toJson(this), json);
        return json;
    }

    /**
     * Synchronized so that two saves on the same instance never run at once; no other method in
     * this class takes a lock.
     */
    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public void resetToDefaults()
    {
        // After the parent resets its fields, each section declared here is cleared in place or
        // created empty. None of them is null afterwards, so buildConfig sets all of them.
        super.resetToDefaults();

        if (userActivityConfig != null)
        {
            userActivityConfig.clear();
        }
        else
        {
            userActivityConfig = new UserActivityConfig();
        }

        if (serviceConfig != null)
        {
            serviceConfig.clear();
        }
        else
        {
            serviceConfig = new ServiceConfig();
        }

        if (scanConfig != null)
        {
            scanConfig.clear();
        }
        else
        {
            scanConfig = new ScanConfig();
        }

        if (visitMonitorConfig != null)
        {
            visitMonitorConfig.clear();
        }
        else
        {
            visitMonitorConfig = new VisitMonitorConfig();
        }

        if (vehicleDetectionConfig != null)
        {
            vehicleDetectionConfig.clear();
        }
        else
        {
            vehicleDetectionConfig = new VehicleDetectionConfig();
        }

        if (placeMonitorConfig != null)
        {
            placeMonitorConfig.clear();
        }
        else
        {
            placeMonitorConfig = new PlaceMonitorConfig();
        }

        if (bleSettings != null)
        {
            bleSettings.clear();
        }
        else
        {
            bleSettings = new BleConfig();
        }

        if (uploadPolicyConfig != null)
        {
            uploadPolicyConfig.clear();
        }
        else
        {
            uploadPolicyConfig = new UploadPolicyConfig();
        }

        // WifiApConfig has no clear method; reset nulls all of its fields, including both ranges.
        if (wifiSettings != null)
        {
            wifiSettings.reset();
        }
        else
        {
            wifiSettings = new WifiApConfig();
        }

        if (usageConfig != null)
        {
            usageConfig.clear();
        }
        else
        {
            usageConfig = new UsageConfig();
        }

        // The secondary upload policy is reset separately from the primary one, and applySettings
        // writes it from getSecondaryUploadPolicy.
        if (secondaryUploadPolicyConfig != null)
        {
            secondaryUploadPolicyConfig.clear();
        }
        else
        {
            secondaryUploadPolicyConfig = new UploadPolicyConfig();
        }
    }

    @Override
    public String getUniqueName()
    {
        return "LocationSdkConfig";
    }
}
