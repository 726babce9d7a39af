// Stand-in for a missing part of the location SDK copy: a beacon's state (no beacon scanning here).
package com.nornera.android.location.private_;

public class BeaconState {
}
