/*
 * Answers location requests from the event bus, either at once from the best last-known location
 * or by waiting for a new one within a timeout. Each request arriving while nothing is pending
 * joins the listeners set, arms a timeout and, for priority 1, asks the provider switcher or
 * single GPS and network updates. Every new location, whether from those updates, the passive
 * provider, the switcher callback or a matching ProviderEvent bundle, goes through
 * onLocationChanged, which answers all waiting listeners at once and clears them. locationPending,
 * timeout and lastFixTime are shared across these paths.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.BusEvent;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.EventDispatcher;
import com.nornera.android.core.util.Action;
import com.nornera.android.core.util.DelayedTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LocationTracker extends LocationComponent implements LocationListener
{

  public static final String                     TAG           = LogTag.of(LocationTracker.class);
  /**
   * A location younger than this, measured on the elapsed-realtime clock, lets a non-forced
   * request be answered from the last-known location without new updates.
   */
  private static final long           staleCheckIntervalMs = TimeUnit.SECONDS.toMillis(2);
  /**
   * Two last-known locations closer in time than this are compared by accuracy instead of age in
   * pickBestLocation.
   */
  private static final long           staleLocationMs      = TimeUnit.MINUTES.toMillis(2);
  /**
   * Minimum time between passive updates requested in onStart, paired with a 200 metre minimum
   * distance.
   */
  static final long             passiveIntervalMs    = TimeUnit.MINUTES.toMillis(5);
  private Clock                     clock;
  private LocationEventListener2          callback;
  private LocationResolver          locationFilter;
  private ConfigHandler             config;
  EventBus2<LocationRequestEvent> locationEventListener;
  EventBus2<ProviderEvent>        providerListener;
  /**
   * Listeners waiting for the next location; being a set, a listener added twice is answered once.
   * Every answer path notifies a copy and then clears it.
   */
  Set<EventBus2<GpsFix>>     listeners;
  LocationCache             locationCache;
  ProviderSwitcher          providerSwitcher;
  ProviderSwitcher.Callback providerCallback;
  /**
   * Elapsed-realtime millis of the last accepted update, 0 until then and after onStop, so the
   * first request after starting is always treated as stale.
   */
  private long              lastFixTime;
  private DelayedTask timeout;
  protected LocationProviderSource locationManager;
  /**
   * True while a requested update is outstanding; while it holds, new requests only join listeners
   * and do not arm another timeout or request.
   */
  boolean                   locationPending;

  public static class Builder
  {
    private Context                  context;
    private EventDispatcher          bus;
    private Clock                    clock;
    private ConfigHandler            config;
    private LocationEventListener2   callback;
    private LocationProviderSource   locationProvider;
    private LocationResolver         resolver;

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

    public Builder withConfig(ConfigHandler config)
    {
      this.config = config;
      return this;
    }

    public Builder withLocationProvider(LocationProviderSource locationProvider)
    {
      this.locationProvider = locationProvider;
      return this;
    }

    public Builder withResolver(LocationResolver resolver)
    {
      this.resolver = resolver;
      return this;
    }

    public LocationTracker build()
    {
      return new LocationTracker(this);
    }
  }

  LocationTracker(Builder builder)
  {
    super(builder.bus);
    AppContext.set(builder.context);
    listeners = new HashSet<>();
    clock = builder.clock;
    callback = builder.callback;
    config = builder.config;
    locationManager = builder.locationProvider;
    locationFilter = builder.resolver;
    locationEventListener = new EventBus2<>(new BusListener(this)
    {
      public void onEvent(LocationRequestEvent event)
      {
        requestLocation(event.getListener(), event.getPriority(), event.isForced());
      }

      @Override
      public void handle(BusEvent event)
      {
        onEvent((LocationRequestEvent) event);
      }
    });
    providerListener = new EventBus2<>(new BusListener(this)
    {
      public void onEvent(ProviderEvent event)
      {
        // Only events from this one provider name are treated as carrying a location; others are
        // ignored.
        if ("com.nornera.android.5RN8XU5GXB0Z0JTAMPL6".equals(event.getProvider()))
        {
          onLocationBundle(event);
        }
      }

      @Override
      public void handle(BusEvent event)
      {
        onEvent((ProviderEvent) event);
      }
    });
    locationCache = new LocationCache();
    providerSwitcher = new ProviderSwitcher(AppContext.get());
    providerCallback = new ProviderSwitcher.Callback()
    {
      @Override
      public void onReady()
      {
        // For the switcher path the pending flag is set from this callback, not where
        // requestUpdate is called.
        locationPending = true;
      }

      @Override
      public void onError(LocationError error)
      {
        notifyFailure(error);
      }

      @Override
      public void onStatus(boolean enabled)
      {
      }

      @Override
      public void onLocation(Location location)
      {
        if (location != null)
        {
          LocationTracker.this.onLocationChanged(location);
        }
      }

    };
  }

  private Location getBestLocation()
  {
    return pickBestLocation();
  }

  private Location pickBestLocation()
  {
    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (gpsLocation != null && networkLocation != null)
    {
      // Example: GPS stamped at 1,000,000 ms and network at 800,000 ms gives a delta of 200,000,
      // more than the 120,000 limit, so GPS wins; within plus or minus 120,000 the smaller
      // accuracy radius wins, and a tie goes to the network location.
      long timeDelta = gpsLocation.getTime() - networkLocation.getTime();
      boolean isSignificantlyNewer = timeDelta > staleLocationMs;
      boolean isSignificantlyOlder = timeDelta < -staleLocationMs;
      if (isSignificantlyNewer)
      {
        return gpsLocation;
      }
      if (isSignificantlyOlder)
      {
        return networkLocation;
      }
      return gpsLocation.getAccuracy() < networkLocation.getAccuracy() ? gpsLocation : networkLocation;
    }
    // With one location missing the other is returned, and null when neither provider has a
    // last-known location.
    return gpsLocation != null ? gpsLocation : networkLocation;
  }

  private boolean isGpsEnabled()
  {
    ScanConfig2 scanConfig = config.getLocationSettings();
    // Missing settings turn GPS off but leave network on, so single updates then use only the
    // network provider.
    return scanConfig != null ? scanConfig.isGpsEnabled() : false;
  }

  private boolean isNetworkEnabled()
  {
    ScanConfig2 scanConfig = config.getLocationSettings();
    return scanConfig != null ? scanConfig.isNetworkEnabled() : true;
  }

  @Override
  public void onStop()
  {
    // Waiting listeners are dropped without being answered, and the timeout is cancelled so it
    // cannot fire after stop.
    listeners.clear();
    if (timeout != null)
    {
      timeout.cancel();
    }
    locationManager.track(this);
    providerSwitcher.stop();
    bus.unregister(LocationRequestEvent.class, locationEventListener);
    bus.unregister(ProviderEvent.class, providerListener);
    // Resetting these makes the next request after a restart ask for a new update instead of
    // reusing the old state.
    locationPending = false;
    lastFixTime = 0;
    release();
  }

  @Override
  public void onProviderEnabled(String provider)
  {

  }

  @Override
  public void onProviderDisabled(String provider)
  {

  }

  @Override
  public void onResume()
  {
    locationManager.track(this);
  }

  @Override
  public void notifyLastReport()
  {

  }

  boolean isLocationStale()
  {
    // Example: an update at elapsed 10,000 ms checked at 12,500 ms is 2,500 ms old, over the 2,000
    // ms limit, so stale.
    return lastFixTime <= 0 || SystemClock.elapsedRealtime() - lastFixTime > staleCheckIntervalMs;
  }

  protected long getTimeoutMs()
  {
    ScanConfig2 scanConfig = config.getLocationSettings();
    return scanConfig != null ? scanConfig.getTimeoutMs() : ScanConfig2.DEFAULT_TIMEOUT_MS;
  }

  @Override
  public void onLocationChanged(final Location location)
  {
    post(new Runnable()
    {
      @Override
      public void run()
      {
        // The timeout is cancelled first so it cannot later fail listeners that this update
        // answers.
        if (timeout != null)
        {
          timeout.cancel();
        }

        // A location equal to the cached one is answered with a duplicate error rather than a
        // repeat report, and lastFixTime is left unchanged.
        if (locationCache.isSame(location))
        {
          LocationError error = LocationError.duplicate(5);
          notifyListeners(error, new HashSet<>(listeners));
          listeners.clear();
          locationPending = false;
        }
        else
        {
          // Captured before the flag is reset, so the GpsFix records whether it answered an
          // outstanding request or arrived unasked, such as from passive updates.
          boolean requested = locationPending;
          lastFixTime = SystemClock.elapsedRealtime();
          locationPending = false;
          if (location != null)
          {
            locationCache.store(new Location(location));
            boolean isFiltered = locationFilter.isMockLocation(location);
            GpsFix fix = new GpsFix(location, requested, isFiltered);
            notifyListeners(fix, new HashSet<>(listeners));
            listeners.clear();
            callback.onStateChange(fix);
          }
          else
          {
            LocationError error = LocationError.noResult(5);
            notifyListeners(error, new HashSet<>(listeners));
            listeners.clear();
          }
        }

      }
    });
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {

  }

  @Override
  public void onStart()
  {
    super.onStart();
    bus.register(LocationRequestEvent.class, locationEventListener);
    bus.register(ProviderEvent.class, providerListener);
    if (locationManager.isPassiveAvailable())
    {
      locationManager.requestUpdates(LocationManager.PASSIVE_PROVIDER, passiveIntervalMs, 200.0F, this, bus.get(getComponentClass())
          .getThreadLooper());
    }
    providerSwitcher.init(providerCallback);
    providerSwitcher.attach(bus.get(getComponentClass()));
  }

  private void requestLocation(EventBus2<GpsFix> listener, int priority, boolean forced)
  {
    // Fast path: a recent update and no force flag answer this listener alone from
    // getBestLocation, marked as not requested, without joining listeners.
    if (!forced && !isLocationStale())
    {
      Location location = getBestLocation();
      if (location != null)
      {
        boolean filtered = locationFilter.isMockLocation(location);
        GpsFix report = new GpsFix(location, false, filtered);
        notifyListeners(report, Collections.singletonList(listener));
        callback.onStateChange(report);
      }
      else
      {
        LocationError error = LocationError.unavailable(5);
        notifyListeners(error, Collections.singletonList(listener));
      }
    }
    else
    {
      listeners.add(listener);
      // If an update is already outstanding the listener simply waits for it; otherwise a timeout
      // is armed before any update is asked for.
      if (!locationPending)
      {
        Action timeoutCallback = new Action()
        {
          @Override
          public void run()
          {
            locationPending = false;
            notifyFailure(LocationError.timeout(5));
          }
        };
        if (timeout != null)
        {
          timeout.cancel();
        }
        timeout = new DelayedTask(bus.get(getComponentClass()), timeoutCallback);
        timeout.schedule(getTimeoutMs());
        // Only priority 1 actively asks for a location; other priorities wait for passive or
        // switcher updates until the timeout, failing at once only when location is unavailable.
        if (priority == 1)
        {
          if (providerSwitcher.isAvailable() && locationManager.isLocationAvailable())
          {
            providerSwitcher.requestUpdate();
          }
          else if (locationManager.isLocationAvailable())
          {
            boolean result = false;
            if (isGpsEnabled())
            {
              // Either provider succeeding is enough; result stays false only if neither was
              // enabled or neither request was accepted.
              result |= locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, bus.get(getComponentClass()).getThreadLooper());
            }
            if (isNetworkEnabled())
            {
              result |= locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, bus.get(getComponentClass()).getThreadLooper());
            }
            if (result)
            {
              locationPending = true;
            }
            else
            {
              notifyFailure(LocationError.unavailable(5));
            }
          }
          else
          {
            notifyFailure(LocationError.unavailable(5));
          }
        }
        else if (!locationManager.isLocationAvailable())
        {
          notifyFailure(LocationError.unavailable(5));
        }
      }
    }
  }

  private void notifyFailure(LocationError error)
  {
    if (timeout != null)
    {
      timeout.cancel();
    }
    locationPending = false;
    notifyListeners(error, new HashSet<>(listeners));
    listeners.clear();
  }

  private void onLocationBundle(ProviderEvent event)
  {
    Bundle bundle = event.getExtras();
    if (bundle != null)
    {
      // The location is read from the bundle's location extra; a bundle without one passes null,
      // which onLocationChanged answers with a duplicate or no-result error depending on the
      // cache.
      onLocationChanged((Location) bundle.get("location"));
    }
  }

}
