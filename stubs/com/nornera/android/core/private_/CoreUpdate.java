// Stand-in for the location/ads SDK core (outside code, served by no registry): a change of the core's state.
package com.nornera.android.core.private_;

public class CoreUpdate {
}
