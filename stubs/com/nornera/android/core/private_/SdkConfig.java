// Stand-in for the location/ads SDK core (outside code, served by no registry): a config as the SDK uses it: server time, reload policy, options and
// privacy flags; each SDK's subclass adds its own sections and builder.
package com.nornera.android.core.private_;

import com.nornera.android.ads.private_.AdRequestConfig;

public abstract class SdkConfig {
    protected final long timestamp;
    protected final TimeConfig timeConfig;
    protected final AdsSettings coreConfig;
    protected final ReloadPolicy configHandlerConfig;
    protected final PrivacyFlags privacyConfig;

    protected SdkConfig(Builder builder) {
        timeConfig = builder.timeConfig;
        timestamp = timeConfig != null ? timeConfig.getTimestamp() : 0L;
        coreConfig = builder.options != null ? builder.options : new AdsSettings(AdsSettings.DEFAULT_REQUEST_TIMEOUT);
        configHandlerConfig = builder.section != null ? builder.section
                : new ReloadPolicy(ReloadPolicy.DEFAULT_INTERVAL, ReloadPolicy.DEFAULT_FAILURE_INTERVAL);
        privacyConfig = builder.parameters != null ? builder.parameters : new PrivacyFlags(false);
    }

    /** A builder of the subclass's own type, holding the subclass's sections. */
    public abstract Builder createBuilder();

    public long getVersion() {
        return timestamp;
    }

    public TimeConfig getTimeConfig() {
        return timeConfig;
    }

    public ReloadPolicy getSection() {
        return configHandlerConfig;
    }

    public ReloadPolicy getReloadConfig() {
        return configHandlerConfig;
    }

    public AdsSettings getOptions() {
        return coreConfig;
    }

    public AdsSettings getAdsSettings() {
        return coreConfig;
    }

    public AdRequestConfig getRequestConfig() {
        return new AdRequestConfig(coreConfig);
    }

    public PrivacyFlags getParameters() {
        return privacyConfig;
    }

    public PrivacyFlags getPrivacyFlags() {
        return privacyConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SdkConfig that = (SdkConfig) o;
        return timestamp == that.timestamp && String.valueOf(coreConfig).equals(String.valueOf(that.coreConfig))
                && String.valueOf(configHandlerConfig).equals(String.valueOf(that.configHandlerConfig))
                && String.valueOf(privacyConfig).equals(String.valueOf(that.privacyConfig));
    }

    @Override
    public int hashCode() {
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    public abstract static class Builder {
        TimeConfig timeConfig;
        ReloadPolicy section;
        AdsSettings options;
        PrivacyFlags parameters;

        /** This builder as its subclass type. */
        public abstract Builder asBuilder();

        public Builder setSettings(TimeConfig timeConfig) {
            this.timeConfig = timeConfig;
            return asBuilder();
        }

        public Builder setMetadata(TimeConfig timeConfig) {
            return setSettings(timeConfig);
        }

        public Builder setSection(ReloadPolicy section) {
            this.section = section;
            return asBuilder();
        }

        public Builder setOptions(AdsSettings options) {
            this.options = options;
            return asBuilder();
        }

        public Builder setParameters(PrivacyFlags parameters) {
            this.parameters = parameters;
            return asBuilder();
        }
    }
}
