// Stand-in for the location/ads SDK core (outside code, served by no registry): an event the SDK reports.
package com.nornera.android.core.private_;

public class EventData {
}
