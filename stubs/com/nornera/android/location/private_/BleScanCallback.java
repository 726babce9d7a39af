// Stand-in for a missing part of the location SDK copy: takes the platform's LE scan results for the Bluetooth
// scanner's controller (BleScanController), as BleDevice values.
package com.nornera.android.location.private_;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

public class BleScanCallback extends ScanCallback {
    private final BluetoothScanner scanner;

    public BleScanCallback(BluetoothScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String uuid = record != null && record.getServiceUuids() != null && !record.getServiceUuids().isEmpty()
                ? record.getServiceUuids().get(0).toString() : null;
        scanner.bluetoothScanner.onDevice(new BleDevice(result.getDevice().getAddress(), result.getRssi(),
                record != null ? record.getDeviceName() : null, uuid, null, null));
    }

    @Override
    public void onScanFailed(int errorCode) {
        scanner.bluetoothScanner.onScanFailed();
    }
}
