// Stand-in for Firebase JobDispatcher's SimpleJobService: a job whose work is onRunJob.
package com.firebase.jobdispatcher;

public abstract class SimpleJobService extends JobService {
    public abstract int onRunJob(JobParameters job);

    @Override
    public boolean onStartJob(JobParameters job) {
        onRunJob(job);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
