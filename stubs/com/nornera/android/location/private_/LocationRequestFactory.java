// Stand-in for a missing part of the location SDK copy: builds the location SDK's requests under its key.
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;
import com.nornera.android.core.util.ConnectivityHelper;

public class LocationRequestFactory {
    private final String locationKey;

    private LocationRequestFactory(Builder builder) {
        locationKey = builder.locationKey;
    }

    public static class Builder {
        private String locationKey;

        public Builder context(Context context) {
            return this;
        }

        public Builder locationKey(String locationKey) {
            this.locationKey = locationKey;
            return this;
        }

        public Builder clock(Clock clock) {
            return this;
        }

        public Builder connectivityHelper(ConnectivityHelper helper) {
            return this;
        }

        public Builder configFlags(ConfigFlags flags) {
            return this;
        }

        public LocationRequestFactory build() {
            return new LocationRequestFactory(this);
        }
    }
}
