// Stand-in for a missing part of the location SDK copy: where a location came from.
package com.nornera.android.location.private_;

public class LocationSource {
}
