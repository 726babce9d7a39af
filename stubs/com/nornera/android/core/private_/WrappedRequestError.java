// Stand-in for the location/ads SDK core (outside code, served by no registry): a request error carrying an error raised while handling the response.
package com.nornera.android.core.private_;

public class WrappedRequestError extends RequestError {
    public WrappedRequestError(Throwable cause) {
        super("The response could not be handled", cause);
    }
}
