// Stand-in for the location/ads SDK core (outside code, served by no registry): the network state requests go out on.
package com.nornera.android.core.util;

public class ConnectivityHelper {
}
