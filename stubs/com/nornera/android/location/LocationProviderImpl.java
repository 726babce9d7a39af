// Stand-in for a missing part of the location SDK copy: requests the location config from its endpoint
// (LocationEndpoints; its host is pointed elsewhere by the nornera.endpoint.<host> setting).
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.RequestError;
import com.nornera.android.core.private_.RequestListener;
import com.nornera.android.core.private_.Storage;
import com.nornera.android.location.private_.LocationEndpoints;
import com.nornera.android.location.private_.LocationRequestFactory;

public class LocationProviderImpl implements LocationProvider {
    private static final int TIMEOUT_MILLIS = 10_000;

    @Override
    public void requestConfig(RequestListener<byte[]> listener, long timestamp) {
        LocationEndpoints.getLocationConfigEndpoint().fetch(TIMEOUT_MILLIS, new RequestCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {
                listener.onResponse(value);
            }

            @Override
            public void onFailure(RequestError error) {
                listener.onFailure(error);
            }
        });
    }

    public static class Builder {
        public Builder context(Context context) {
            return this;
        }

        public Builder storage(Storage storage) {
            return this;
        }

        public Builder logger(Logger logger) {
            return this;
        }

        public Builder requestFactory(LocationRequestFactory factory) {
            return this;
        }

        public LocationProviderImpl build() {
            return new LocationProviderImpl();
        }
    }
}
