// Stand-in for the location/ads SDK core (outside code, served by no registry): a named looper thread that runs
// posted tasks in order; an exception escaping a task goes to the handler given at construction.
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class SafeHandlerThread {
    private final HandlerThread thread;
    private Handler handler;

    public SafeHandlerThread(String name, Thread.UncaughtExceptionHandler exceptionHandler) {
        thread = new HandlerThread(name);
        if (exceptionHandler != null) {
            thread.setUncaughtExceptionHandler(exceptionHandler);
        }
    }

    public void startThread() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Looper getThreadLooper() {
        return thread.getLooper();
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public Handler getHandler() {
        return handler;
    }

    /** Stops the thread once the tasks already due have run. */
    public void quitSafely() {
        thread.quitSafely();
    }
}
