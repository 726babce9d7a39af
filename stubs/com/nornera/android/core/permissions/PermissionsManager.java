// Stand-in for the location/ads SDK core (outside code, served by no registry): the runtime permissions the app holds (the ads
// locator hands it out; nothing here asks it yet).
package com.nornera.android.core.permissions;

public class PermissionsManager {
}
