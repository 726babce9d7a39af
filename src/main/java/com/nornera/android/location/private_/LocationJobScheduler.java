/*
 * Registers a repeating task through the injected TaskScheduler that fires the location action on
 * LocationReceiver once a day, and cancels it by the same id.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTag;
import com.nornera.android.core.private_.ScheduledTask;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationReceiverJobService;

import java.util.concurrent.TimeUnit;

public class LocationJobScheduler implements LocationScheduler
{

    private static final String logTag = LogTag.of(LocationJobScheduler.class);

    private TaskScheduler scheduler;

    static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public LocationJobScheduler(Context context, TaskScheduler scheduler)
    {
        AppContext.set(context);
        this.scheduler = scheduler;
    }

    @Override
    public void schedule()
    {
        // schedule and cancel must use the same task id; changing it here without changing cancel
        // would leave the old task registered.
        ScheduledTask.Builder taskBuilder = new ScheduledTask.Builder()
                .id(823745845)
                .action("com.nornera.android.location.MSY0AJP77I4S62CTELCR")
                .scopedAction(com.nornera.android.location.ActionNames.scoped("com.nornera.android.location.MSY0AJP77I4S62CTELCR"))
                .interval(ONE_DAY_MILLIS)
                .fastestInterval(ONE_DAY_MILLIS)
                .initialDelay(ONE_DAY_MILLIS)
                .receiver(LocationReceiver.class);

        // A job service is attached only on API 26 and later; below that the task carries only the
        // receiver.
        if(Validator.isAboveOrEqualsAndroid26())
        {
            taskBuilder.jobService(LocationReceiverJobService.class);
        }
        
        scheduler.schedule(taskBuilder.build());
    }

    @Override
    public void cancelLegacy()
    {
        // Cancels task id 22, which is not the id schedule uses.
        scheduler.cancel(22);
    }

    @Override
    public void cancel()
    {
        scheduler.cancel(823745845);
    }
}
