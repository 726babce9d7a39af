// Stand-in for a missing part of the location SDK copy: the location SDK's location updates.
package com.nornera.android.location;

public interface LocationApi {
    void initialize();

    void startUpdates();

    void notifyUserActivity();
}
