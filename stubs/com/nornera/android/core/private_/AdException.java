// Stand-in for the location/ads SDK core (outside code, served by no registry): the SDK's checked error.
package com.nornera.android.core.private_;

public class AdException extends Exception {
    public AdException(String message) {
        super(message);
    }

    public AdException(String message, Throwable cause) {
        super(message, cause);
    }
}
