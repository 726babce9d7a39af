// Stand-in for the location/ads SDK core (outside code, served by no registry): how long analytics events are kept (ttl, ms) and each event's config.
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class AnalyticsConfig {
    public static final long DEFAULT_TTL = TimeUnit.DAYS.toMillis(1);

    private final long ttl;
    private final Map<String, EventConfig> eventConfigs;

    public AnalyticsConfig() {
        this(DEFAULT_TTL, new HashMap<>());
    }

    AnalyticsConfig(long ttl, Map<String, EventConfig> eventConfigs) {
        this.ttl = ttl;
        this.eventConfigs = eventConfigs;
    }

    public long getTtl() {
        return ttl;
    }

    /** The map itself, open to additions. */
    public Map<String, EventConfig> getEventConfigs() {
        return eventConfigs;
    }

    public Builder toBuilder() {
        return new Builder(ttl, new HashMap<>(eventConfigs));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AnalyticsConfig && ((AnalyticsConfig) o).ttl == ttl
                && ((AnalyticsConfig) o).eventConfigs.equals(eventConfigs);
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(ttl) + eventConfigs.hashCode();
    }

    @Override
    public String toString() {
        return "AnalyticsConfig{ttl=" + ttl + ", events=" + eventConfigs + '}';
    }

    public static final class Builder {
        private long ttl;
        private final Map<String, EventConfig> eventConfigs;

        Builder(long ttl, Map<String, EventConfig> eventConfigs) {
            this.ttl = ttl;
            this.eventConfigs = eventConfigs;
        }

        public Builder setTtl(long ttl) {
            this.ttl = ttl;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(ttl, eventConfigs);
        }
    }
}
