// Stand-in for the location/ads SDK core (outside code, served by no registry): the address of one of the SDK's services, held as text (nothing here connects to it).
package com.nornera.android.core.private_;

public final class Endpoint {
    private final String url;

    private Endpoint(String url) {
        this.url = url;
    }

    public static Endpoint of(String url) {
        return new Endpoint(url);
    }

    public Endpoint copy() {
        return new Endpoint(url);
    }

    @Override
    public String toString() {
        return url;
    }
}
