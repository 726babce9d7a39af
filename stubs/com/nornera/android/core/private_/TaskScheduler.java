// Stand-in for the location/ads SDK core (outside code, served by no registry): schedules background tasks by
// id; the caller hands in the implementation.
package com.nornera.android.core.private_;

public interface TaskScheduler {

    void schedule(ScheduledTask task);

    void cancel(int id);
}
