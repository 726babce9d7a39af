// Stand-in for the location/ads SDK core (outside code, served by no registry): runs an action once on a
// component's thread after a delay, unless cancelled first.
package com.nornera.android.core.util;

public class DelayedTask {
    private final SafeHandlerThread thread;
    private final Runnable runnable;

    public DelayedTask(SafeHandlerThread thread, final Action action) {
        this.thread = thread;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        };
    }

    public void schedule(long delayMs) {
        thread.getHandler().postDelayed(runnable, delayMs);
    }

    public void cancel() {
        thread.getHandler().removeCallbacks(runnable);
    }
}
