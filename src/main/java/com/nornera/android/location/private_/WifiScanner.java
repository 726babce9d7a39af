/*
 * Serves Wi-Fi scan requests from the event bus, reusing a report younger than two seconds,
 * otherwise starting one scan shared by all requests that arrive while it is pending. A broadcast
 * receiver, registered on start, runs performScan when results arrive or Wi-Fi is switched off;
 * that builds a ScanReport or an error, hands it to every pending listener and clears them. A
 * DelayedTask fails them with a timeout if no result comes. ScanCache rejects results identical to
 * the last accepted ones, and onStart primes lastReport from results the system already holds.
 */
package com.nornera.android.location.private_;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.BusEvent;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.EventDispatcher;
import com.nornera.android.core.util.Action;
import com.nornera.android.core.util.DelayedTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WifiScanner extends LocationComponent
{

  public static final String             TAG               = LogTag.of(WifiScanner.class);
  /**
   * Age limit for the results used to prime lastReport in onStart; distinct from the configured
   * cache duration, which times out pending scans.
   */
  private static      long               cacheDurationMs   = TimeUnit.MINUTES.toMillis(60);
  /**
   * Reports younger than this are handed out again instead of scanning; returned by
   * getScanIntervalMs.
   */
  private static      long               throttleMs        = TimeUnit.SECONDS.toMillis(2);
  private             ConfigHandler      config;
  private             Clock              clock;
  private             LocationEventListener2   callback;
  ScanReport         lastReport;
  private             WifiProvider       wifiProvider;
  ScanResultsReceiver scanReceiver;
  /**
   * Listeners waiting for the scan in flight; each answer goes to a copy of the set, which is then
   * cleared.
   */
  Set<EventBus2<ScanReport>> pendingListeners;
  /**
   * Whether scanReceiver is currently registered; unregisterReceiver is called only when this is
   * true.
   */
  boolean            scanning;
  EventBus2<ScanRequestEvent> listener;
  /**
   * True from requestScan until a result, timeout or stop, so only the first request in that
   * window starts a scan.
   */
  boolean            scanPending;
  ScanCache          cache;

  private DelayedTask timeoutTimer;

  public static class Builder
  {
    private Context                  context;
    private EventDispatcher          bus;
    private Clock                    clock;
    private ConfigHandler            config;
    private LocationEventListener2   callback;
    private WifiProvider             wifiProvider;

    public Builder(Context context, EventDispatcher bus)
    {
      this.context = context;
      this.bus = bus;
    }

    public Builder withClock(Clock clock)
    {
      this.clock = clock;
      return this;
    }

    public Builder withCallback(LocationEventListener2 callback)
    {
      this.callback = callback;
      return this;
    }

    public Builder withWifiProvider(WifiProvider wifiProvider)
    {
      this.wifiProvider = wifiProvider;
      return this;
    }

    public Builder withConfig(ConfigHandler config)
    {
      this.config = config;
      return this;
    }

    public WifiScanner build()
    {
      return new WifiScanner(this);
    }
  }

  WifiScanner(Builder builder)
  {
    super(builder.bus);
    AppContext.set(builder.context);
    scanReceiver = new ScanResultsReceiver();
    pendingListeners = new HashSet<>();
    scanPending = false;
    this.config = builder.config;
    this.clock = builder.clock;
    this.callback = builder.callback;
    this.wifiProvider = builder.wifiProvider;
    listener = new EventBus2<>(new BusListener(this)
    {
      public void onEvent(ScanRequestEvent event)
      {
        addListener(event.getListener());
      }

      @Override
      public void handle(BusEvent event)
      {
        onEvent((ScanRequestEvent) event);
      }
    });
    cache = new ScanCache();
  }

  class ScanResultsReceiver extends BroadcastReceiver
  {

    public ScanResultsReceiver()
    {
    }

    @Override
    public void onReceive(Context context, final Intent intent)
    {
      post(new Runnable()
      {
        @Override
        public void run()
        {
          // Wi-Fi state broadcasts carry EXTRA_WIFI_STATE and trigger a result only when the state
          // is disabled; other state values are ignored, and any other intent is treated as scan
          // results being available.
          if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
          {
            // Pending requests are also resolved when Wi-Fi gets disabled
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED)
            {
              performScan();
            }
          }
          else
          {
            performScan();
          }
        }
      });
    }
  }

  private void performScan()
  {
    // Clearing the flag and timer first means the next request starts a new scan and the timeout
    // cannot fire for this round.
    scanPending = false;
    if (timeoutTimer != null)
    {
      timeoutTimer.cancel();
    }
    List<ScanResult> wifiList = wifiProvider.getScanResults();
    // Results equal to the cached ones produce a duplicate error instead of a report, and the
    // cache is not updated.
    if (cache.isDuplicate(wifiList))
    {
      LocationError error = LocationError.duplicate(4);
      notifyListeners(error, new HashSet<>(pendingListeners));
      pendingListeners.clear();
    }
    else
    {
      WifiConnectionInfo connectionInfo = wifiProvider.getConnectionInfo();
      Boolean is5Ghz = wifiProvider.is5GHzSupported();
      boolean isLocationAllowed = wifiProvider.isLocationAllowed();
      Collection<Beacon> beacons = toBeaconList(wifiList); // Get all the beacons, including the connection
      // Two ways to a report: a full scan when location is allowed and results exist, or only the
      // current connection when location is not allowed but background scan is enabled and a
      // connection exists.
      boolean hasScan = isLocationAllowed && beacons != null;
      boolean hasConnectionOnly = !isLocationAllowed && isBackgroundScanEnabled() && connectionInfo != null;
      if (hasScan || hasConnectionOnly)
      {
        cache.store(wifiList);
        long t = clock.currentTimeMillis();
        // With location allowed the full beacon list is used; otherwise one connected beacon built
        // from the connection, stamped with the current clock time.
        lastReport = new ScanReport.Builder().withBeacons(hasScan ? beacons : toBeaconList(connectionInfo))
            .withConnection(connectionInfo)
            .withTimestamp(t)
            .withFiveGhzSupported(is5Ghz)
            .build();
        notifyListeners(lastReport, new HashSet<>(pendingListeners));
        // lastReport is kept so requests within the next two seconds reuse it.
        callback.onResult(lastReport);
        pendingListeners.clear();
      }
      else
      {
        LocationError error = LocationError.unavailable(4);
        notifyListeners(error, new HashSet<>(pendingListeners));
        pendingListeners.clear();
      }
    }
  }

  private void unregisterScanReceiver()
  {
    if (scanning)
    {
      Context context = AppContext.get();
      context.unregisterReceiver(scanReceiver);
      scanning = false;
    }
  }

  /*
   * Whether the scan should discover connections when the user location is not allowed.
   */
  private boolean isBackgroundScanEnabled()
  {
    ScanConfig2 scanConfig = config.getLocationSettings();
    return scanConfig != null ? scanConfig.isBackgroundScanEnabled() : false;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    bus.register(ScanRequestEvent.class, listener);
    // Without a manager the receiver is never registered, so pending requests are later answered
    // by the timeout.
    if (wifiProvider.hasWifiManager())
    {
      registerScanReceiver();
      WifiConnectionInfo connectionInfo = wifiProvider.getConnectionInfo();
      Boolean is5Ghz = wifiProvider.is5GHzSupported();
      List<ScanResult> wifiList = wifiProvider.getScanResults();
      if (!cache.isDuplicate(wifiList))
      {
        if (wifiProvider.isLocationAllowed())
        {
          cache.store(wifiList);
          List<Beacon> beacons = toBeaconList(wifiList);
          // The report takes the newest beacon timestamp, not the current time; null when no
          // beacon carries one, which isCacheFresh rejects.
          Long timestamp = maxTimestamp(beacons);
          // Example: a newest beacon timestamp 30 minutes old is within the 60-minute limit, so
          // lastReport is primed with it; addListener still rescans because 30 minutes is far past
          // its two-second reuse window.
          if (beacons != null && connectionInfo != null && isCacheFresh(timestamp))
          {
            lastReport = new ScanReport.Builder().withBeacons(beacons)
                .withConnection(connectionInfo)
                .withTimestamp(timestamp)
                .withFiveGhzSupported(is5Ghz)
                .build();
          }
        }
        else if (isBackgroundScanEnabled() && connectionInfo != null)
        {
          // Without location, only the current connection is reported
          lastReport = new ScanReport.Builder().withBeacons(toBeaconList(connectionInfo))
              .withConnection(connectionInfo)
              .withTimestamp(clock.currentTimeMillis())
              .withFiveGhzSupported(is5Ghz)
              .build();
        }
      }
    }
  }

  @Override
  public void notifyLastReport()
  {
    // Sends the cached report to the waiting listeners without clearing them or the pending scan.
    if (lastReport != null)
    {
      notifyListeners(lastReport, new HashSet<>(pendingListeners));
    }
  }

  @Override
  public void onStop()
  {
    // Waiting listeners are dropped unanswered; lastReport is also discarded so nothing from
    // before the stop is reused.
    pendingListeners.clear();
    if (timeoutTimer != null)
    {
      timeoutTimer.cancel();
    }
    if (scanning)
    {
      unregisterScanReceiver();
    }
    bus.unregister(ScanRequestEvent.class, listener);
    scanPending = false;
    lastReport = null;
    release();
  }

  @Override
  public void onResume()
  {
    // Resuming unregisters the receiver if registered; registerScanReceiver is called only from
    // onStart.
    if (scanning)
    {
      unregisterScanReceiver();
    }
  }

  protected void registerScanReceiver()
  {
    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    Context context = AppContext.get();
    // Broadcasts are delivered on the handler of this component's bus entry; scanning records that
    // the receiver is registered.
    context.registerReceiver(scanReceiver, filter, "", bus.get(getComponentClass()).getHandler());
    scanning = true;
  }

  protected long getScanIntervalMs()
  {
    return throttleMs;
  }

  protected long getCacheDurationMs()
  {
    ScanConfig2 scanConfig = config.getLocationSettings();
    return scanConfig != null ? scanConfig.getCacheDurationMs() : ScanConfig2.DEFAULT_CACHE_DURATION_MS;
  }

  List<Beacon> toBeaconList(List<ScanResult> wifiList)
  {
    if (wifiList != null)
    {
      WifiConnectionInfo connectionInfo = wifiProvider.getConnectionInfo();
      return toBeaconList(wifiList, connectionInfo);
    }
    return null;
  }

  private static List<Beacon> toBeaconList(List<ScanResult> wifiList, WifiConnectionInfo connectionInfo)
  {
    List<Beacon> beaconList = new ArrayList<>();
    String bssid = null;
    if (connectionInfo != null)
    {
      bssid = connectionInfo.getBssid();
    }
    for (ScanResult network : wifiList)
    {
      // A scan result is marked connected when its BSSID equals the current connection's; with no
      // connection none is marked.
      boolean connected = bssid != null && bssid.equals(network.BSSID);
      Beacon beacon = Beacon.from(network, connected);
      beaconList.add(beacon);
    }
    return beaconList;
  }

  private void addListener(EventBus2<ScanReport> requester)
  {
    long t = clock.currentTimeMillis();
    // Example: a report stamped at 10,000 ms requested at 11,500 ms is 1,500 ms old, within 2,000,
    // so it is returned at once to this requester alone.
    if (lastReport != null && t - lastReport.getTimestamp() <= getScanIntervalMs())
    {
      notifyListeners(lastReport, Collections.singletonList(requester));
    }
    else if (!scanPending)
    {
      pendingListeners.add(requester);
      // Whatever requestScan returns, the timeout below answers the listeners if no result
      // arrives.
      wifiProvider.requestScan();
      scanPending = true;
      Action pendingCallback = new Action()
      {
        @Override
        public void run()
        {
          // The timeout only fails listeners if the scan is still pending and someone is waiting.
          if (scanPending && !pendingListeners.isEmpty())
          {
            notifyFailure(LocationError.timeout(4));
          }
        }
      };
      timeoutTimer = new DelayedTask(bus.get(getComponentClass()), pendingCallback);
      timeoutTimer.schedule(getCacheDurationMs());
    }
    else
    {
      pendingListeners.add(requester);
    }
  }

  private void notifyFailure(LocationError error)
  {
    scanPending = false;
    notifyListeners(error, new HashSet<>(pendingListeners));
    pendingListeners.clear();
  }

  private boolean isCacheFresh(Long timestamp)
  {
    if (timestamp != null)
    {
      // Fresh means less than 60 minutes between the timestamp and the clock; a null timestamp is
      // never fresh.
      return cacheDurationMs > clock.currentTimeMillis() - timestamp;
    }
    return false;
  }

  @TargetApi(17)
  private Long maxTimestamp(List<Beacon> beaconList)
  {
    Long max = null;
    if (beaconList != null && beaconList.size() > 0)
    {
      for (Beacon beacon : beaconList)
      {
        if (beacon.isTimestamped())
        {
          // Starting from 0 when max is still null, the loop yields the largest timestamp among
          // stamped beacons, or null when none is stamped.
          max = Math.max(beacon.getTimestamp(), max != null ? max : 0);
        }
      }
    }
    return max;
  }

  Collection<Beacon> toBeaconList(WifiConnectionInfo connectionInfo)
  {
    // Needs a non-null connection; both callers check this before calling.
    Collection<Beacon> beaconList = new ArrayList<>();
    beaconList.add(new Beacon.Builder()
        .withAddress(connectionInfo.getBssid())
        .withName(connectionInfo.getSsid())
        .withUuid(connectionInfo.getNetworkId())
        .withRssi(connectionInfo.getRssi())
        .withConnected(true)
        .build());
    return beaconList;
  }

}
