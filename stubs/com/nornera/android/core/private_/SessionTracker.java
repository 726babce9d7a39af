// Stand-in for the location/ads SDK core (outside code, served by no registry): the app session the SDK's events belong to (an id made when built).
package com.nornera.android.core.private_;

import java.util.UUID;

public class SessionTracker {
    private final String sessionId = UUID.randomUUID().toString();

    public String getSessionId() {
        return sessionId;
    }
}
