// Stand-in for a missing part of the location SDK copy: the device's Wi-Fi as the SDK sees it.
package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiProvider {
    WifiConnectionInfo getConnectionInfo();

    List<ScanResult> getScanResults();

    boolean hasWifiManager();

    boolean isWifiEnabled();

    boolean isScanAlwaysAvailable();

    boolean requestScan();

    boolean startScan();

    boolean hasWifiPermission();

    boolean isLocationAllowed();

    Boolean is5GHzSupported();

    Boolean isRttSupported();

    void setScanMode(int scanMode);
}
