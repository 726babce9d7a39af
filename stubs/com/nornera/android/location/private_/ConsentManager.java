// Stand-in for a missing part of the location SDK copy: a plain stand-in for the consent upload: it keeps
// whether it was started.
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.Clock;
import com.nornera.android.core.private_.ConfigFlags;

public class ConsentManager {
    private boolean started;

    public ConsentManager(ConfigFlags configFlags, LocationEventListener2 listener, Clock clock) {
    }

    public synchronized void start() {
        started = true;
    }
}
