// Stand-in for a missing part of the location SDK copy: the Wi-Fi scan results last stored, to tell a repeat of
// them from a new scan.
package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanCache {
    private Set<String> last;

    public boolean isDuplicate(List<ScanResult> results) {
        return results != null && last != null && last.equals(keys(results));
    }

    public void store(List<ScanResult> results) {
        last = results != null ? keys(results) : null;
    }

    private static Set<String> keys(List<ScanResult> results) {
        Set<String> keys = new HashSet<>();
        for (ScanResult result : results) {
            keys.add(result.BSSID + ' ' + result.level + ' ' + result.timestamp);
        }
        return keys;
    }
}
