// Stand-in for the location/ads SDK core (outside code, served by no registry): the executors the SDK's tasks run on
// (its background thread, the main thread).
package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;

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

    public static Executor defaultExecutor() {
        return BACKGROUND;
    }

    public static Executor getMainExecutor() {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable task) {
                main.post(task);
            }
        };
    }
}
