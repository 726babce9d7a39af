// Stand-in for the location/ads SDK core (outside code, served by no registry): the server's privacy restriction flag (JSON "restricted").
package com.nornera.android.core.private_;

public final class PrivacyFlags {
    private final boolean active;

    public PrivacyFlags(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "PrivacyFlags{restricted=" + active + '}';
    }
}
