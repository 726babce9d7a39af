// Stand-in for the location/ads SDK core (outside code, served by no registry): runs a reload now if the interval since the last one has passed (else
// when it will have), then again each interval on its own thread, until stopped.
package com.nornera.android.core.private_;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CyclicReloader {
    private final long lastTimestamp;
    private final ReloadListener listener;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CyclicReloader");
        thread.setDaemon(true);
        return thread;
    });
    private long interval;
    private ScheduledFuture<?> next;

    public CyclicReloader(long lastTimestamp, long interval, ReloadListener listener) {
        this.lastTimestamp = lastTimestamp;
        this.interval = interval;
        this.listener = listener;
    }

    public synchronized void start() {
        long delay = Math.max(0L, lastTimestamp + interval - System.currentTimeMillis());
        schedule(delay);
    }

    /** The next cycle runs this long after the current one. */
    public synchronized void setInterval(long interval) {
        this.interval = interval;
        schedule(interval);
    }

    public synchronized void stop() {
        if (next != null) {
            next.cancel(false);
        }
        executor.shutdown();
    }

    private void schedule(long delay) {
        if (executor.isShutdown()) {
            return;
        }
        if (next != null) {
            next.cancel(false);
        }
        next = executor.schedule(this::reload, delay, TimeUnit.MILLISECONDS);
    }

    private void reload() {
        try {
            listener.onReload(System.currentTimeMillis());
        } catch (Throwable e) {
            listener.onError(e);
        }
    }
}
