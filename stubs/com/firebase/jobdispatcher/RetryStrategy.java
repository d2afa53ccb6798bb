// Stands in for Firebase JobDispatcher's RetryStrategy (not served): the wait before a job that asked to be rescheduled runs again.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    /** 30 s, doubled for each further attempt, at most an hour. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final int initialSeconds, maximumSeconds;

    private RetryStrategy(int initialSeconds, int maximumSeconds) {
        this.initialSeconds = initialSeconds;
        this.maximumSeconds = maximumSeconds;
    }

    long delayMillis(int attempt) {
        return Math.min((long) initialSeconds << Math.min(attempt - 1, 20), maximumSeconds) * 1000L;
    }
}
