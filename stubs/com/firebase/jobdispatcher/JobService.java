// Stands in for Firebase JobDispatcher's JobService (not served): a platform Service the stand-in dispatcher starts; runs onStartJob, ends runs on jobFinished, stops when none is left.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class JobService extends Service {
    private final List<JobParameters> running = new ArrayList<>();
    private int lastStartId;

    /** True while the job goes on in the background; it then calls jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** The service is stopped while the job runs; true asks for it to run again later. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        Job job = intent == null ? null : FirebaseJobDispatcher.get(intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG));
        if (job != null) {
            JobParameters params = new JobParameters(job);
            running.add(params);
            if (!onStartJob(params)) jobFinished(params, false);
        }
        if (running.isEmpty()) stopSelf(lastStartId);
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (!running.remove(job)) return;
        FirebaseJobDispatcher.finished(job.job, needsReschedule);
        if (running.isEmpty()) stopSelf(lastStartId);
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : new ArrayList<>(running)) FirebaseJobDispatcher.finished(job.job, onStopJob(job));
        running.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
