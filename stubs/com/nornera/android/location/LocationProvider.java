// Stand-in for a missing part of the location SDK copy: where the location SDK's requests go.
package com.nornera.android.location;

import com.nornera.android.core.private_.RequestListener;

public interface LocationProvider {
    /** Asks the server for the location config; the timestamp is the config's the SDK holds. */
    void requestConfig(RequestListener<byte[]> listener, long timestamp);
}
