// Stands in for Firebase JobDispatcher (not served): starts a job's JobService through the platform (startService) once its window opens and its network constraint holds; retries it by its strategy.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseJobDispatcher {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    /** Jobs waiting or running, by tag. */
    private static final Map<String, Job> jobs = new HashMap<>();
    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** A job of the same tag that has not started yet is replaced, or kept if the new one may not replace it. */
    public void mustSchedule(Job job) {
        synchronized (jobs) {
            Job old = jobs.get(job.tag);
            if (old != null) {
                if (!job.replaceCurrent) return;
                old.handler.removeCallbacks(old.start);
            }
            job.context = context;
            jobs.put(job.tag, job);
        }
        post(job, job.trigger.windowStart * 1000L);
    }

    static Job get(String tag) {
        synchronized (jobs) {
            return jobs.get(tag);
        }
    }

    /** After a run: again later if it asks so or is recurring, else it is dropped (unless replaced meanwhile). */
    static void finished(Job job, boolean reschedule) {
        synchronized (jobs) {
            if (jobs.get(job.tag) != job) return;
            if (!reschedule && !job.recurring) {
                jobs.remove(job.tag);
                return;
            }
        }
        job.attempts = reschedule ? job.attempts + 1 : 0;
        post(job, reschedule ? job.retryStrategy.delayMillis(job.attempts) : job.trigger.windowStart * 1000L);
    }

    private static void post(Job job, long delayMillis) {
        if (job.handler == null) job.handler = new Handler(Looper.getMainLooper());
        job.start = () -> {
            if ((job.constraints & Constraint.ON_ANY_NETWORK) != 0 && !isNetworkUp(job.context)) {
                post(job, job.retryStrategy.delayMillis(++job.attempts));
            } else {
                job.context.startService(new Intent(job.context, job.service).putExtra(EXTRA_TAG, job.tag));
            }
        };
        job.handler.postDelayed(job.start, delayMillis);
    }

    private static boolean isNetworkUp(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
