// Stand-in for a missing part of the location SDK copy: a Wi-Fi scan's report.
package com.nornera.android.location.private_;

public class ScanReport {
}
