// Stand-in for the location/ads SDK core (outside code, served by no registry): a set of an SDK's components that is registered once and reached through its locator.
package com.nornera.android.core.private_;

public interface Components {
}
