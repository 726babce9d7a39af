package com.nornera.android.location.private_;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.nornera.android.core.private_.SystemTaskScheduler;
import com.nornera.android.location.LocationReceiverJobService;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The location side's job: its stored config keeps each group under its own key, and it schedules its daily wakeup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSideTest {
    @Test
    public void storedConfigAndDailyJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationSdkConfig store = new LocationSdkConfig(app);
        store.parseFromJSON(new JSONObject("{\"serv\":{\"location_tracking_enabled\":false},\"us\":{\"interval\":30000},"
                + "\"analytics\":{\"session_duration\":7200000},\"en\":{\"session_duration\":60000},\"batch\":{\"interval\":900000}}"));
        store.save(app);
        LocationConfig config = new LocationSdkConfig(app).buildConfig();
        assertFalse(config.getScanSettings().isLocationTrackingEnabled());
        assertEquals(Long.valueOf(30000L), config.getRefreshSettings().getInterval());
        assertEquals(7200000L, config.getUploadPolicy().getSessionDuration());
        assertEquals(60000L, config.getSecondaryUploadPolicy().getSessionDuration());
        assertEquals(900000L, config.getBatchPolicy().getInterval());

        LocationJobScheduler scheduler = new LocationJobScheduler(app, new SystemTaskScheduler(app));
        scheduler.schedule();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        JobInfo job = jobs.getPendingJob(823745845);
        assertEquals(LocationReceiverJobService.class.getName(), job.getService().getClassName());
        assertEquals(TimeUnit.DAYS.toMillis(1), job.getIntervalMillis());
        scheduler.cancel();
        assertNull(jobs.getPendingJob(823745845));
    }
}
