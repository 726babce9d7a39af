// Stand-in for a missing part of the location SDK copy: the bus the location SDK's events go out on.
package com.nornera.android.location.private_;

public class EventBus {
}
