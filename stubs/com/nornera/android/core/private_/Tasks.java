// Stand-in for the location/ads SDK core (outside code, served by no registry): a task run on an executor; what it throws goes to its
// exception handler.
package com.nornera.android.core.private_;

import java.util.concurrent.Executor;

public final class Tasks {
    private Executor executor;
    private TaskRunnable runnable;
    private Thread.UncaughtExceptionHandler handler;

    public static Tasks create() {
        return new Tasks();
    }

    public Tasks on(Executor executor) {
        this.executor = executor;
        return this;
    }

    public Tasks run(TaskRunnable runnable) {
        this.runnable = runnable;
        return this;
    }

    public Tasks exceptionHandler(Thread.UncaughtExceptionHandler handler) {
        this.handler = handler;
        return this;
    }

    public void submit() {
        executor.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                handler.uncaughtException(Thread.currentThread(), e);
            }
        });
    }
}
