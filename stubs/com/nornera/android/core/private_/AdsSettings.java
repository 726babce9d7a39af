// Stand-in for the location/ads SDK core (outside code, served by no registry): the ads options a config carries (JSON "request_timeout" in ms).
package com.nornera.android.core.private_;

public final class AdsSettings {
    public static final long DEFAULT_REQUEST_TIMEOUT = 10000L;

    private final long requestTimeout;

    public AdsSettings(long requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    @Override
    public String toString() {
        return "AdsSettings{requestTimeout=" + requestTimeout + '}';
    }
}
