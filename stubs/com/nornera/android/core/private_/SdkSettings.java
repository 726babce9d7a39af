// Stand-in for the location/ads SDK core (outside code, served by no registry): settings shared by the SDK's parts: how long a settings request may take.
package com.nornera.android.core.private_;

public class SdkSettings {
    private long timeout;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }
}
