package com.nornera.android.location.private_;

/**
 * Schedules and cancels the SDK's background wake-up task.
 */
public interface LocationScheduler
{
    void schedule();

    void cancelLegacy();

    void cancel();
}
