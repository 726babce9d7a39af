// Stand-in for a missing part of the location SDK copy: the device's Bluetooth LE scan, on the platform's
// BluetoothLeScanner; it keeps the devices the scan reports, one per address.
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BleScanController {
    private final BleScanCallback callback;
    private final ErrorListener errorListener;
    private final Map<String, BleDevice> devices = new LinkedHashMap<>();
    private BluetoothLeScanner scanner;
    private boolean scanning;

    public BleScanController(BleScanCallback callback, ErrorListener errorListener) {
        this.callback = callback;
        this.errorListener = errorListener;
    }

    /** Looks up the LE scanner of the device's Bluetooth adapter. */
    public void prepare() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    /** Starts a new scan window with no devices yet; false when the device can't scan. */
    @SuppressLint("MissingPermission")
    public synchronized boolean startScan() {
        if (scanner == null) {
            prepare();
        }
        if (scanner == null) {
            return false;
        }
        devices.clear();
        if (!scanning) {
            scanner.startScan(callback);
            scanning = true;
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public synchronized void stopScan() {
        if (scanning && scanner != null) {
            scanner.stopScan(callback);
        }
        scanning = false;
    }

    public synchronized Set<BleDevice> getDevices() {
        return new HashSet<>(devices.values());
    }

    synchronized void onDevice(BleDevice device) {
        devices.put(device.getAddress(), device);
    }

    void onScanFailed() {
        stopScan();
        errorListener.onError(LocationError.unavailable(7));
    }
}
