// Stand-in for a missing part of the location SDK copy: a plain stand-in for the location data collection and
// upload engine: it uploads nothing; it keeps the data collection events, the start time and the last reading of
// each location component it is told of.
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.private_.CoreUpdate;
import com.nornera.android.core.private_.EventData;
import com.nornera.android.core.private_.Storage;
import com.nornera.android.location.models.SerializableAddress;

import java.util.Map;

public class LocationDataManager implements LocationEventListener2 {
    private boolean started;
    private DataCollectionDisabledEvent lastEvent;
    private long initializationMillis = -1;
    private SensorBatch lastBluetoothScan;
    private ScanReport lastWifiScan;
    private GpsFix lastFix;

    @Override
    public synchronized void start() {
        started = true;
    }

    @Override
    public synchronized void trackInitialization(long elapsedMillis, boolean mainThread) {
        initializationMillis = elapsedMillis;
    }

    @Override
    public synchronized void onDataCollectionEvent(DataCollectionDisabledEvent event) {
        lastEvent = event;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onInterval(long interval, boolean external) {
    }

    @Override
    public void onLocationAddress(Location location, SerializableAddress address) {
    }

    @Override
    public void onEventData(EventData eventData) {
    }

    @Override
    public void onCoreUpdate(CoreUpdate update) {
    }

    @Override
    public void onBeaconState(BeaconState beaconState) {
    }

    @Override
    public void onPlaceState(DataCollectionDisabledEvent placeState) {
    }

    @Override
    public void onConfigChange(ConfigChange configChange) {
    }

    @Override
    public void onCampaignChange(CampaignChange campaignChange) {
    }

    @Override
    public synchronized void onSessionChange(SensorBatch session) {
        lastBluetoothScan = session;
    }

    @Override
    public synchronized void onStateChange(GpsFix state) {
        lastFix = state;
    }

    @Override
    public void onNotification(CellScanResult notification) {
    }

    @Override
    public synchronized void onResult(ScanReport result) {
        lastWifiScan = result;
    }

    @Override
    public void onFilterChange(ActivityEvent filterChange) {
    }

    @Override
    public void onRequestChange(RequestChange requestChange) {
    }

    @Override
    public void onGeoUpdate(UserSession session) {
    }

    @Override
    public void onGeoRangeUpdate(UserSession session, UserSession scene) {
    }

    @Override
    public void onLocationSource(LocationSource locationSource) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onMessageData(String message, Map<String, String> messageData) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public synchronized String toString() {
        return "LocationDataManager{started=" + started + ", data collection=" + lastEvent + ", start took " + initializationMillis + " ms"
                + ", bluetooth " + lastBluetoothScan + ", wifi " + lastWifiScan
                + ", location " + (lastFix != null ? lastFix.getLatitude() + "," + lastFix.getLongitude() : null) + '}';
    }

    public static class Builder {
        public Builder context(Context value) {
            return this;
        }

        public Builder configHandler(ConfigHandler value) {
            return this;
        }

        public Builder logger(Logger value) {
            return this;
        }

        public Builder clock(Clock value) {
            return this;
        }

        public Builder storage(Storage value) {
            return this;
        }

        public Builder installedPackagesProvider(InstalledPackagesProvider value) {
            return this;
        }

        public Builder requestFactory(LocationRequestFactory value) {
            return this;
        }

        public Builder sensorStateStore(SensorStateStore value) {
            return this;
        }

        public Builder userSessionDatabase(UserSessionDatabase value) {
            return this;
        }

        public Builder configFlags(ConfigFlags value) {
            return this;
        }

        public LocationDataManager build() {
            return new LocationDataManager();
        }
    }
}
