// Stand-in for the location/ads SDK core (outside code, served by no registry): the app session the SDK's events belong to (the
// ads locator hands it out; nothing here asks it yet).
package com.nornera.android.core.private_;

public class SessionTracker {
}
