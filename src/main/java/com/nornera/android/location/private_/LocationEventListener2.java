/*
 * Declares the callbacks a location component implementation receives: readiness, status and
 * interval changes, locations with their addresses, configuration, campaign, session, scan and geo
 * updates, messages, and pause and resume. It also declares start, trackInitialization and a data
 * collection event callback.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.core.private_.CoreUpdate;
import com.nornera.android.core.private_.EventData;
import com.nornera.android.location.models.SerializableAddress;

import java.util.Map;

public interface LocationEventListener2
{

  void onReady();

  void onStatus(int status);

  void onInterval(long interval, boolean external);

  void onLocationAddress(
      Location location,
      SerializableAddress address);

  void onEventData(EventData eventData);

  void onCoreUpdate(CoreUpdate update);

  void onBeaconState(BeaconState beaconState);

  void onPlaceState(DataCollectionDisabledEvent placeState);

  void onConfigChange(ConfigChange configChange);

  void onCampaignChange(CampaignChange campaignChange);

  void onSessionChange(SensorBatch serializableGeoSession);

  void onStateChange(GpsFix geoState);

  void onNotification(CellScanResult geoNotification);

  void onResult(ScanReport geoResult);

  void onFilterChange(ActivityEvent filterChange);

  void onRequestChange(RequestChange requestChange);

  void onGeoUpdate(UserSession geoUpdated);

  /**
   * Receives two UserSession values: the updated one and a second one passed as scene.
   */
  void onGeoRangeUpdate(UserSession geoUpdated,
      UserSession scene);

  void onLocationSource(LocationSource locationSource);

  void onMessage(String message);

  void onMessageData(
      String message,
      Map<String, String> messageData);

  void onPause();

  void onResume();

  void start();

  /**
   * Takes the elapsed initialization time and whether initialization ran on the main thread.
   */
  void trackInitialization(long elapsedMillis, boolean mainThread);

  /**
   * Takes the same DataCollectionDisabledEvent type as onPlaceState.
   */
  void onDataCollectionEvent(DataCollectionDisabledEvent event);

}
