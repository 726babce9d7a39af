// Stand-in for a missing part of the location SDK copy: the Wi-Fi network the device is connected to.
package com.nornera.android.location.private_;

import android.net.wifi.WifiInfo;

public class WifiConnectionInfo {
    private final String bssid;
    private final String ssid;
    private final int networkId;
    private final int rssi;

    WifiConnectionInfo(String bssid, String ssid, int networkId, int rssi) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.networkId = networkId;
        this.rssi = rssi;
    }

    public static WifiConnectionInfo from(WifiInfo info) {
        return new WifiConnectionInfo(info.getBSSID(), info.getSSID(), info.getNetworkId(), info.getRssi());
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return ssid + " (" + bssid + ")";
    }
}
