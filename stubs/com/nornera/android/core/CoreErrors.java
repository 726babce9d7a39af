// Stand-in for the location/ads SDK core (outside code, served by no registry): the categories the SDK's errors
// are logged under.
package com.nornera.android.core;

public final class CoreErrors {
    public enum Type {
        PERMISSIONS
    }
}
