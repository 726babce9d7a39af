// Stand-in for the location/ads SDK core (outside code, served by no registry): the settings of one of the SDK's log channels
// (where its entries are stored, its name, priority and the endpoint they would be sent to; nothing is sent).
package com.nornera.android.core.log;

import com.nornera.android.core.private_.Endpoint;

public final class LogConfig {
    private final String storageName;
    private final String name;
    private final int priority;
    private final Endpoint endpoint;

    private LogConfig(Builder builder) {
        this.storageName = builder.storageName;
        this.name = builder.name;
        this.priority = builder.priority;
        this.endpoint = builder.endpoint;
    }

    public static final class Builder {
        private String storageName;
        private String name;
        private int priority;
        private Endpoint endpoint;

        public Builder storageName(String storageName) {
            this.storageName = storageName;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder endpoint(Endpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
