// Stand-in for a missing part of the location SDK copy: a cell scan's result.
package com.nornera.android.location.private_;

public class CellScanResult {
}
