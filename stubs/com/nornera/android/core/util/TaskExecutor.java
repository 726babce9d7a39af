// Stand-in for the location/ads SDK core (outside code, served by no registry): runs the SDK's callbacks on its worker.
package com.nornera.android.core.util;

public interface TaskExecutor {
    void execute(Runnable runnable);
}
