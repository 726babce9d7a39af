// Stand-in for the location/ads SDK core (outside code, served by no registry): schedules a ScheduledTask with the
// system: a periodic job for its job service (JobScheduler), else a repeating alarm that broadcasts its scoped action
// to its receiver (AlarmManager).
package com.nornera.android.core.private_;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class SystemTaskScheduler implements TaskScheduler {
    private final Context context;

    public SystemTaskScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void schedule(ScheduledTask task) {
        if (task.getJobService() != null) {
            JobInfo job = new JobInfo.Builder(task.getId(), new ComponentName(context, task.getJobService()))
                    .setPeriodic(task.getInterval(), Math.max(task.getInterval() - task.getFastestInterval(), JobInfo.getMinFlexMillis()))
                    .setPersisted(false)
                    .build();
            context.getSystemService(JobScheduler.class).schedule(job);
        } else {
            AlarmManager alarms = context.getSystemService(AlarmManager.class);
            alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + task.getInitialDelay(),
                    task.getInterval(), broadcast(task.getId(), new Intent(task.getScopedAction()).setClass(context, task.getReceiver())));
        }
    }

    @Override
    public void cancel(int id) {
        context.getSystemService(JobScheduler.class).cancel(id);
        context.getSystemService(AlarmManager.class).cancel(broadcast(id, new Intent()));
    }

    private PendingIntent broadcast(int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
