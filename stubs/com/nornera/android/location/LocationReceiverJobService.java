// Stand-in for the location SDK's job service (outside code, served by no registry): each job ends at once with
// no work done.
package com.nornera.android.location;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class LocationReceiverJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
