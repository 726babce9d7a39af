// Stand-in for the location/ads SDK core (outside code, served by no registry): marks an object the SDK records as an event.
package com.nornera.android.core.private_;

public interface Event {
}
