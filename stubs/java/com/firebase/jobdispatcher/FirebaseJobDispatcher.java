// Stand-in for Firebase JobDispatcher: builds jobs and records schedule/cancel with its driver.
// It runs nothing (a plain stand-in for a device scheduling service).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public int schedule(Job job) {
        synchronized (driver.scheduled) {
            driver.scheduled.put(job.getTag(), job);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    public int cancel(String tag) {
        synchronized (driver.scheduled) {
            driver.scheduled.remove(tag);
        }
        return CANCEL_RESULT_SUCCESS;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        return new RetryStrategy(policy, initialBackoffSeconds, maximumBackoffSeconds);
    }
}
