// Stand-in for the location/ads SDK core (outside code, served by no registry): why a request to one of the SDK's services failed.
package com.nornera.android.core.private_;

public class RequestError extends AdError {
    public RequestError(String message, Throwable cause) {
        super(message, cause);
    }

    /** The message, with the cause's when there is one. */
    public String getDetails() {
        Throwable cause = getCause();
        return cause == null || cause == this ? getMessage() : getMessage() + ": " + cause;
    }
}
