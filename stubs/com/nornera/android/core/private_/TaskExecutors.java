// Stand-in for the location/ads SDK core (outside code, served by no registry): the executor background tasks run on.
package com.nornera.android.core.private_;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TaskExecutors {
    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SdkBackground");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutors() {
    }

    public static Executor getBackgroundExecutor() {
        return BACKGROUND;
    }
}
