// Stand-in for a missing part of the location SDK copy: the location config's handler: the config it holds,
// its cyclic reload from the server, its reset.
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BatchPolicy;
import com.nornera.android.core.private_.RequestListener;
import com.nornera.android.core.private_.RetryPolicy;
import com.nornera.android.core.private_.UploadPolicy;

public interface ConfigHandler {
    RetryPolicy getRetryPolicy();

    BatchPolicy getBatchPolicy();

    UploadPolicy getUploadPolicy();

    boolean startConfigReload(RequestListener<byte[]> callback);

    void onConfigError(Throwable error, RequestListener<byte[]> callback);

    ScanConfig2 getLocationSettings();

    ServiceSettings getScanSettings();

    UserActivitySettings getGeofenceSettings();

    VisitMonitorSettings getActivitySettings();

    VehicleDetectionSettings getWifiSettings();

    PlaceMonitorSettings getSensorSettings();

    BeaconSettings getBeaconSettings();

    WifiApSettings getRequestSettings();

    long getRefreshInterval();

    boolean isEnabled();

    void reset();

    LocationConfig getConfig();

    /** How often the user session is updated. */
    long getUserSessionUpdatePeriod();

    /** Whether the server has turned data collection off. */
    boolean isRemoteOptOut();

    /** Loads the stored config and starts its reload from the server. */
    void load(RequestListener<byte[]> callback);
}
