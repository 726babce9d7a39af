// Stand-in for the location/ads SDK core (outside code, served by no registry): the handlers told of an uncaught exception, in front of
// the process's own handler.
package com.nornera.android.core.private_;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UncaughtExceptionHandlers {
    private static final UncaughtExceptionHandlers INSTANCE = new UncaughtExceptionHandlers();
    private final List<Thread.UncaughtExceptionHandler> handlers = new CopyOnWriteArrayList<>();

    public static UncaughtExceptionHandlers getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, Thread.UncaughtExceptionHandler handler) {
        if (handlers.isEmpty()) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                handlers.forEach(each -> each.uncaughtException(thread, error));
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
        handlers.add(handler);
    }
}
