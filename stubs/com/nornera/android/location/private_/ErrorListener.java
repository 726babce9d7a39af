// Stand-in for a missing part of the location SDK copy: is told when a location source fails.
package com.nornera.android.location.private_;

public interface ErrorListener {
    void onError(LocationError error);
}
