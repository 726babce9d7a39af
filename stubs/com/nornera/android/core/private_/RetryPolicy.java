// Stand-in for the location/ads SDK core (outside code, served by no registry): whether the SDK runs at all (JSON "enabled").
package com.nornera.android.core.private_;

public final class RetryPolicy {
    private final boolean enabled;

    public RetryPolicy(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "RetryPolicy{enabled=" + enabled + '}';
    }
}
