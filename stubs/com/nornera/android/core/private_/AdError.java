// Stand-in for the location/ads SDK core (outside code, served by no registry): an error the SDK hands to a callback.
package com.nornera.android.core.private_;

public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }

    public AdError(String message, Throwable cause) {
        super(message, cause);
    }
}
