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

    public Builder toBuilder() {
        return new Builder(sessionDuration);
    }

    public static final class Builder {
        private long sessionDuration;

        Builder(long sessionDuration) {
            this.sessionDuration = sessionDuration;
        }

        public Builder setSessionDuration(long sessionDuration) {
            this.sessionDuration = sessionDuration;
            return this;
        }

        public UploadPolicy build() {
            return new UploadPolicy(sessionDuration);
        }
    }

    @Override
    public String toString() {
        return "UploadPolicy{sessionDuration=" + sessionDuration + '}';
    }
}
