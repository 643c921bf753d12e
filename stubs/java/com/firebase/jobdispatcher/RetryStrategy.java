// Stand-in for Firebase JobDispatcher's RetryStrategy: a backoff policy and its bounds in seconds.
package com.firebase.jobdispatcher;

/**
 * Values stay package-private, while JobDispatcher's RetryStrategy offers public getters for them.
 */
public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;
    static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    final int policy;
    final int initialBackoffSeconds;
    final int maximumBackoffSeconds;

    RetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }
}
