// Stand-in for the location/ads SDK core (outside code, served by no registry): the core's own service addresses (a placeholder
// host; nothing connects to it).
package com.nornera.android.core.private_;

public final class CoreEndpoints {
    private static final Endpoint criticalErrorEndpoint = Endpoint.of("https://sdk-errors.example/v1/critical_errors");

    private CoreEndpoints() {
    }

    public static Endpoint getCriticalErrorEndpoint() {
        return criticalErrorEndpoint;
    }
}
