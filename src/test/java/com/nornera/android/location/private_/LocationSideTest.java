/*
 * Checks the location side through start-up, config handling, readings, sanitizing, batch
 * snapshots and registration. The first test grants permissions, turns on the radios, starts the
 * SDK and finds its daily job. It then feeds the config handler a served JSON body and reads the
 * stored result back. Next it fires a user activity and waits until Bluetooth, Wi-Fi and GPS
 * readings reach the data manager, and last it feeds a reload whose values are below the minimums.
 * The other tests call LocationSdkConfig, LocationConfigSanitizer, LocationSnapshot and
 * LocationPermissionChecker directly.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.core.private_.RegistrationException;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationReceiverJobService;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

/** The location side's job: started on the app's context it schedules its daily wakeup, and its config handler applies and stores a served config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSideTest {
    @Test
    public void startSchedulesTheDailyJobAndTheHandlerAppliesAndStoresTheServedConfigAndAUserActivityTakesReadingsAndAReloadBelowTheMinimumsIsStoredRaised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These permissions, with the GPS provider, Bluetooth adapter and Wi-Fi enabled below, are
        // what the scans later in this test need.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        InLoco.init(app, new InLocoOptions("example-location-key").setPrivacyConsentGiven(true));
        // The job is looked up by the fixed id the SDK schedules it under; a null here would fail
        // on the next line.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(823745845);
        assertEquals(LocationReceiverJobService.class.getName(), job.getService().getClassName());
        assertEquals(TimeUnit.DAYS.toMillis(1), job.getIntervalMillis());

        LocationConfigHandler handler = (LocationConfigHandler) LocationComponentLocator.getConfigHandler();
        // Each JSON section lands in one config part: serv.location_tracking_enabled in the scan
        // settings and the tracking config, us.interval in the refresh settings, the analytics and
        // en session durations in the upload and secondary upload policies, and batch.interval in
        // the batch policy.
        handler.handleConfigResponse(("{\"serv\":{\"location_tracking_enabled\":false,\"idle_serv_ls\":600000},\"us\":{\"interval\":30000},"
                + "\"analytics\":{\"session_duration\":7200000},\"en\":{\"session_duration\":60000},\"batch\":{\"interval\":900000},\"vp\":{\"latency\":300000,\"dwell_time\":600000},"
                + "\"scan\":{\"bluetooth_enabled\":true,\"bluetooth_scan_timeout\":300,\"gps_prov_enabled\":true}}").getBytes(), null);
        assertFalse(LocationComponentLocator.getTrackingConfig().isBackgroundTrackingEnabled());
        // A new LocationSdkConfig reads from storage, so these checks show that the served values
        // were stored and not just held in memory.
        LocationConfig config = new LocationSdkConfig(app).buildConfig();
        assertFalse(config.getScanSettings().isLocationTrackingEnabled());
        assertEquals(Long.valueOf(30000L), config.getRefreshSettings().getInterval());
        assertEquals(7200000L, config.getUploadPolicy().getSessionDuration());
        assertEquals(60000L, config.getSecondaryUploadPolicy().getSessionDuration());
        assertEquals(900000L, config.getBatchPolicy().getInterval());

        // a user activity asks the started location components for a reading each; they go to the data manager
        LocationComponentLocator.getLocationApi().notifyUserActivity();
        // The readings start off the test thread, so this waits up to 100 polls of 20 ms, about
        // two seconds, for a BLE scan callback to be registered.
        for (int i = 0; i < 100 && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // One BLE result for the device at RSSI -60, which the data manager later shows as
        // 00:11:22:33:44:55=-60.
        scan.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), null, -60, 0));
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("example", "66:77:88:99:aa:bb", "", -48, 2412)));
        shadowOf(app).grantPermissions(""); // the scan receiver asks its senders for the permission "", which the system's broadcasts hold
        // The broadcast makes the Wi-Fi scan receiver read the scan results set just above.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The clock moves by 300 ms, the served bluetooth_scan_timeout.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        String dataManager = "";
        // Idling the main looper runs the callbacks that the readings post. The loop stops once
        // the data manager's text holds a Bluetooth map, a Wi-Fi list and a non-null location, or
        // after 100 tries.
        for (int i = 0; i < 100 && !(dataManager.contains("bluetooth {") && dataManager.contains("wifi [") && !dataManager.contains("location null")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            dataManager = LocationComponentLocator.getLocationDataManager().toString();
        }
        assertTrue(dataManager, dataManager.contains("bluetooth {00:11:22:33:44:55=-60}"));
        assertTrue(dataManager, dataManager.contains("wifi [66:77:88:99:aa:bb=-48]"));
        assertTrue(dataManager, dataManager.contains("location 52.52,13.405"));

        // a reload below the minimums, with no "ed" section and a partial "vp", is stored raised and the SDK stays on
        handler.handleConfigResponse("{\"time\":{\"timestamp\":1765843200000},\"us\":{\"interval\":4000},\"vp\":{\"latency\":200000}}".getBytes(), null);
        config = new LocationSdkConfig(app).buildConfig();
        assertEquals(1765843200000L, config.getTimeConfig().getTimestamp());
        assertEquals(Long.valueOf(10000L), config.getRefreshSettings().getInterval());
        assertEquals(300000L, config.getSensorSettings().getRefreshInterval());
        // A config without the ed section still leaves the SDK module initialized.
        assertTrue(LocationModules.sdkModule.isInitialized());
    }

    @Test
    public void sanitizerRaisesOnlyValuesBelowTheirMinimums() throws Exception {
        LocationSdkConfig store = new LocationSdkConfig(RuntimeEnvironment.getApplication());
        // Three values sit below their minimums here: us.interval 5000, idle_serv_ls 30000 and
        // vp.latency 240000. The dwell_time, the session_duration and the tracking flag already
        // pass.
        store.parseFromJSON(new JSONObject("{\"us\":{\"interval\":5000},\"serv\":{\"idle_serv_ls\":30000,\"location_tracking_enabled\":true},"
                + "\"analytics\":{\"session_duration\":7200000},\"vp\":{\"latency\":240000,\"dwell_time\":600000}}"));
        LocationConfigSanitizer sanitizer = new LocationConfigSanitizer();
        LocationConfig config = store.buildConfig();
        // isValid is false while any value is below its minimum, and true once sanitize has raised
        // them.
        assertFalse(sanitizer.isValid(config));
        LocationConfig sanitized = sanitizer.sanitize(config);
        assertTrue(sanitized.getScanSettings().isLocationTrackingEnabled());
        assertEquals(Long.valueOf(10000L), sanitized.getRefreshSettings().getInterval());
        // idle_serv_ls becomes the scan retry interval, raised from 30000 to 60000; vp.dwell_time
        // becomes the accuracy window and stays at 600000.
        assertEquals(60000L, sanitized.getScanSettings().getRetryInterval());
        assertEquals(300000L, sanitized.getSensorSettings().getRefreshInterval());
        assertEquals(600000L, sanitized.getSensorSettings().getAccuracyWindow());
        assertEquals(7200000L, sanitized.getUploadPolicy().getSessionDuration());
        assertTrue(sanitizer.isValid(sanitized));
    }

    @Test
    public void snapshotKeepsEveryScanOfItsBatch() throws Exception {
        JSONObject stored = new JSONObject("{\"wifi_scans\":[{\"wifi_aps\":[{\"bssid\":\"00:11:22:33:44:55\",\"level\":-52}],\"wifi_ts\":5}],"
                + "\"key_values\":[{\"key\":\"k\",\"value\":\"v\"}],\"start_ts\":1,\"end_ts\":9,\"batch_id\":\"b\"}");
        // The stored batch is read into a LocationRequest and written back, so the round trip must
        // keep each field.
        LocationRequest batch = new LocationSnapshot(stored).toLocationRequest();
        // Each wifi_aps entry becomes a map from BSSID to level within its scan.
        assertEquals(Integer.valueOf(-52), batch.getWifiScans().get(0).getAccessPoints().get("00:11:22:33:44:55"));
        assertEquals(1, batch.getKeyValues().size());
        JSONObject again = new LocationSnapshot(batch).parseToJSON();
        // Comparing the serialized arrays checks that every scan and access point comes back in
        // the same order and form.
        assertEquals(stored.getJSONArray("wifi_scans").toString(), again.getJSONArray("wifi_scans").toString());
        assertEquals(9L, again.getLong("end_ts"));
        assertEquals("b", again.getString("batch_id"));
    }

    @Test
    public void registrationNeedsTheStoredLocationKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // Before any key is stored, checkRegistration throws RegistrationException; reaching
            // fail means it did not.
            LocationPermissionChecker.checkRegistration(app);
            fail("no key is stored yet");
        } catch (RegistrationException expected) {
        }
        // Saving the key through ClientIdStore is what lets both checks below pass.
        ClientIdStore.save(app, "example-location-key");
        LocationPermissionChecker.checkRegistration(app);
        assertTrue(LocationPermissionChecker.isClientIdRegistered(app));
    }
}
