// Stand-in for the location/ads SDK core (outside code, served by no registry): how collected data is uploaded: the length of one session (ms).
package com.nornera.android.core.private_;

public final class UploadPolicy {
    private final long sessionDuration;

    public UploadPolicy(long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    @Override
    public String toString() {
        return "UploadPolicy{sessionDuration=" + sessionDuration + '}';
    }
}
