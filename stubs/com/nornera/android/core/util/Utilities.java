// Stand-in for the location/ads SDK core (outside code, served by no registry): the core's small helpers (the ads locator hands
// them out; nothing here calls one yet).
package com.nornera.android.core.util;

public class Utilities {
}
