// Stands in for Firebase JobDispatcher's Job and its builder (not served): which JobService runs, when, and how it is retried.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring, replaceCurrent;
    final Trigger trigger;
    final RetryStrategy retryStrategy;
    final int constraints;
    Context context;
    Handler handler;
    Runnable start;
    int attempts;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        recurring = b.recurring;
        replaceCurrent = b.replaceCurrent;
        trigger = b.trigger;
        retryStrategy = b.retryStrategy;
        constraints = b.constraints;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring, replaceCurrent;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int constraints;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /**
         * The lifetime is ignored in this stub, so every job lasts only as long as the process,
         * unlike the real library, where FOREVER keeps a job across reboots.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int c : constraints) this.constraints |= c;
            return this;
        }

        public Job build() {
            // Only the service and the tag are checked here, while the real builder's validator
            // also checks settings such as the trigger and the retry strategy.
            if (service == null || tag == null) throw new IllegalArgumentException("a job needs a service and a tag");
            return new Job(this);
        }
    }
}
