// Stand-in for the location/ads SDK core (outside code, served by no registry): a request error from a fault the SDK did not expect.
package com.nornera.android.core.private_;

public class UnexpectedError extends RequestError {
    public UnexpectedError(Throwable cause) {
        super("Unexpected error", cause);
    }
}
