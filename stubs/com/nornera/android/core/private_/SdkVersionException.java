// Stand-in for the location/ads SDK core (outside code, served by no registry): the device's Android version is
// below the SDK's lowest.
package com.nornera.android.core.private_;

public class SdkVersionException extends Exception {
    public SdkVersionException(String message) {
        super(message);
    }
}
