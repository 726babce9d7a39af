/*
 * Runs Bluetooth LE scans on request from the event bus and answers waiting listeners with one
 * batch of found devices. Between onStart and onStop each BleScanEvent either fails at once with
 * an unavailable error, or joins pendingListeners and starts a scan. A DelayedTask stops that scan
 * after the configured interval and delivers a SensorBatch to all pending listeners. Scan errors
 * from scanCallback drain the same list with the error instead.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.BusEvent;
import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.EventDispatcher;
import com.nornera.android.core.util.Action;
import com.nornera.android.core.util.DelayedTask;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BluetoothScanner extends LocationComponent
{

  private static final String TAG = LogTag.of(BluetoothScanner.class);

  /**
   * Left null below Android 21; each use is behind a null check or behind canScan, which requires
   * it to be non-null.
   */
  protected BleScanController           bluetoothScanner;
  private   Clock                       clock;
  private   LocationEventListener2      callback;
  private   ConfigHandler               config;
  private   LocationProviderSource      locationProvider;
  EventBus2<BleScanEvent> connectionListener;
  /**
   * Listeners waiting for the scan in progress; emptied by flushPending with a batch or by
   * scanCallback with an error.
   */
  protected List<EventBus2<SensorBatch>> pendingListeners;
  protected ErrorListener scanCallback;
  private   DelayedTask                 timer;

  public static class Builder
  {
    private Context                  context;
    private EventDispatcher          bus;
    private Clock                    clock;
    private ConfigHandler            config;
    private LocationEventListener2   callback;
    private LocationProviderSource   locationProvider;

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

    public BluetoothScanner build()
    {
      return new BluetoothScanner(this);
    }
  }

  BluetoothScanner(Builder builder)
  {
    super(builder.bus);
    AppContext.set(builder.context);
    clock = builder.clock;
    callback = builder.callback;
    config = builder.config;
    locationProvider = builder.locationProvider;
    pendingListeners = new ArrayList<>();
    scanCallback = new ErrorListener()
    {
      @Override
      public void onError(final LocationError error)
      {
        // Delivery is deferred through post; the list is copied before it is cleared, so the
        // notification gets the listeners present when the task runs.
        post(new Runnable()
        {
          @Override
          public void run()
          {
            notifyListeners(error, new ArrayList<>(pendingListeners));
            pendingListeners.clear();
          }
        });
      }
    };
    if (isBleSupported())
    {
      bluetoothScanner = new BleScanController(new BleScanCallback(this), scanCallback);
    }
  }

  private boolean isBleSupported()
  {
    return Validator.isAboveOrEqualsToAndroid21();
  }

  private boolean canScan()
  {
    // All five checks must pass; because && short-circuits, a missing permission or disallowed
    // setting stops the check before the provider and scanner are touched.
    return hasBluetoothPermission() && hasLocationPermission() && isScanAllowed() && locationProvider.isLocationAvailable() && bluetoothScanner != null;
  }

  private void flushPending()
  {
    // The scan is stopped first so getDevices returns what was found during the interval; with no
    // pending listeners nothing is built or reported.
    bluetoothScanner.stopScan();
    if (!pendingListeners.isEmpty())
    {
      Set<BleDevice> devices = bluetoothScanner.getDevices();
      SensorBatch batch = new SensorBatch(devices, clock.currentTimeMillis());
      notifyListeners(batch, new ArrayList<>(pendingListeners));
      callback.onSessionChange(batch);
      pendingListeners.clear();
    }
  }

  @Override
  public void onStart()
  {

    super.onStart();
    if (hasBluetoothPermission())
    {
      if (bluetoothScanner != null)
      {
        // Preparing needs the Bluetooth permissions; without them it is skipped, and canScan
        // repeats the same check for every request.
        bluetoothScanner.prepare();
      }
    }

    connectionListener = new EventBus2<BleScanEvent>(new BusListener(this)
    {
      public void onEvent(BleScanEvent event)
      {
        addListener(event.getListener());
      }

      @Override
      public void handle(BusEvent event)
      {
        onEvent((BleScanEvent) event);
      }
    });
    // Registered here and unregistered in onStop, so requests are only accepted between the two.
    bus.register(BleScanEvent.class, connectionListener);
  }

  @Override
  public void onStop()
  {
    // Cancelling the timer keeps flushPending from running after the component is stopped.
    if (timer != null)
    {
      timer.cancel();
    }

    if (bluetoothScanner != null)
    {
      bluetoothScanner.stopScan();
    }

    bus.unregister(BleScanEvent.class, connectionListener);
    release();
  }

  @Override
  public void notifyLastReport()
  {

  }

  @Override
  public void onResume()
  {

  }

  long getScanInterval()
  {
    ScanConfig2 scanConfig = config.getLocationSettings();
    // Without settings the built-in default interval is used, whereas isScanAllowed treats missing
    // settings as a refusal.
    return scanConfig != null ? scanConfig.getScanIntervalMs() : ScanConfig2.DEFAULT_SCAN_INTERVAL_MS;
  }

  boolean isScanAllowed()
  {
    ScanConfig2 scanConfig = config.getLocationSettings();
    return scanConfig != null ? scanConfig.isBluetoothScanAllowed() : false;
  }

  boolean hasBluetoothPermission()
  {
    return Validator.isPermissionEnabled(AppContext.get(), "android.permission.BLUETOOTH")
        && Validator.isPermissionEnabled(AppContext.get(), "android.permission.BLUETOOTH_ADMIN");
  }

  boolean hasLocationPermission()
  {
    // Both Bluetooth permissions are required above, but either fine or coarse location is enough
    // here.
    return Validator.isPermissionEnabled(AppContext.get(), "android.permission.ACCESS_FINE_LOCATION")
        || Validator.isPermissionEnabled(AppContext.get(), "android.permission.ACCESS_COARSE_LOCATION");
  }

  private void addListener(EventBus2<SensorBatch> listener)
  {
    if (canScan())
    {
      pendingListeners.add(listener);
      // Only a scan that actually started gets a timer; after getScanInterval milliseconds
      // flushPending ends the scan and answers every listener then pending.
      if (bluetoothScanner.startScan())
      {
        Action pendingCallback = new Action()
        {
          @Override
          public void run()
          {
            flushPending();
          }
        };
        timer = new DelayedTask(bus.get(getComponentClass()), pendingCallback);
        timer.schedule(getScanInterval());
      }
    }
    else
    {
      // Only the requesting listener receives the error; pendingListeners is left untouched.
      notifyListeners(LocationError.unavailable(7), Collections.singletonList(listener));
    }
  }

}
