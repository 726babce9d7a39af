// Stand-in for the location/ads SDK core (outside code, served by no registry): a set of components a service locator holds.
package com.nornera.android.core.private_;

public interface RegistrableComponent {
}
