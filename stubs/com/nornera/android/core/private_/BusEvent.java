// Stand-in for the location/ads SDK core (outside code, served by no registry): an event posted on the SDK's bus
// (EventDispatcher); each kind of event is its own subclass.
package com.nornera.android.core.private_;

public abstract class BusEvent {
}
