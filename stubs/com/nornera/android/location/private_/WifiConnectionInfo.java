// Stand-in for a missing part of the location SDK copy: the Wi-Fi network the device is connected to.
package com.nornera.android.location.private_;

import android.net.wifi.WifiInfo;

public class WifiConnectionInfo {
    private final String bssid;
    private final String ssid;

    WifiConnectionInfo(String bssid, String ssid) {
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public static WifiConnectionInfo from(WifiInfo info) {
        return new WifiConnectionInfo(info.getBSSID(), info.getSSID());
    }

    @Override
    public String toString() {
        return ssid + " (" + bssid + ")";
    }
}
