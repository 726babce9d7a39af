// Stand-in for the location/ads SDK core (outside code, served by no registry): the app has not registered its key
// with the SDK.
package com.nornera.android.core.private_;

public class RegistrationException extends Exception {
    public RegistrationException(String message) {
        super(message);
    }
}
