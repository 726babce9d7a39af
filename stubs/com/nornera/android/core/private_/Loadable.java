// Stand-in for the location/ads SDK core (outside code, served by no registry): the core side of a config handler: reloads its config from the server on
// a cycle, reports what fails, and forgets the stored config.
package com.nornera.android.core.private_;

public interface Loadable {
    boolean startReloading(RequestCallback<byte[]> callback);

    void handleError(Throwable e, RequestCallback<byte[]> callback);

    void reset();
}
