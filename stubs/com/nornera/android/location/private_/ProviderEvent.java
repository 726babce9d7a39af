// Stand-in for a missing part of the location SDK copy: a delivery on the SDK's bus from a location provider
// (its id) with its extras, e.g. a fix under "location".
package com.nornera.android.location.private_;

import android.os.Bundle;

import com.nornera.android.core.private_.BusEvent;

public class ProviderEvent extends BusEvent {
    private final String provider;
    private final Bundle extras;

    public ProviderEvent(String provider, Bundle extras) {
        this.provider = provider;
        this.extras = extras;
    }

    public String getProvider() {
        return provider;
    }

    public Bundle getExtras() {
        return extras;
    }
}
