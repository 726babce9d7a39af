// Stand-in for a missing part of the location SDK copy: tracking is on while the app's option and the served
// config's tracking flag both allow it (an unset flag allows it).
package com.nornera.android.location.private_;

public class TrackingConfigImpl implements TrackingConfig {
    private final boolean locationTrackingEnabled;
    private volatile boolean configTrackingEnabled;

    private TrackingConfigImpl(Builder builder) {
        locationTrackingEnabled = builder.locationTrackingEnabled;
        configTrackingEnabled = builder.configTrackingEnabled;
    }

    @Override
    public void update(Boolean configTrackingEnabled) {
        this.configTrackingEnabled = configTrackingEnabled == null || configTrackingEnabled;
    }

    @Override
    public boolean isBackgroundTrackingEnabled() {
        return locationTrackingEnabled && configTrackingEnabled;
    }

    @Override
    public boolean isWakeupEnabled() {
        return isBackgroundTrackingEnabled();
    }

    @Override
    public boolean isLocationEnabled() {
        return isBackgroundTrackingEnabled();
    }

    @Override
    public String toString() {
        return "TrackingConfig{app option=" + locationTrackingEnabled + ", served config=" + configTrackingEnabled + '}';
    }

    public static class Builder {
        private boolean locationTrackingEnabled;
        private boolean configTrackingEnabled;

        public Builder locationTrackingEnabled(boolean enabled) {
            locationTrackingEnabled = enabled;
            return this;
        }

        public Builder configTrackingEnabled(Boolean enabled) {
            configTrackingEnabled = enabled == null || enabled;
            return this;
        }

        public TrackingConfigImpl build() {
            return new TrackingConfigImpl(this);
        }
    }
}
