// Stands in for Firebase JobDispatcher's JobParameters (not served): the job a JobService is asked to run.
package com.firebase.jobdispatcher;

public final class JobParameters {
    final Job job;

    JobParameters(Job job) {
        this.job = job;
    }
}
