package de.bradetor.mobil.zeit.sync;

import android.os.AsyncTask;
import android.os.CancellationSignal;

import androidx.annotation.Nullable;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import de.bradetor.mobil.commons.network.version.Version;
import de.bradetor.mobil.commons.sync.SyncTask;
import de.bradetor.mobil.zeit.manager.ZeitVersionManager;
import de.bradetor.mobil.zeit.sync.soap.SOAPConnector;
import de.bradetor.mobil.zeit.sync.tasks.GetVersionTask;
import de.bradetor.mobil.zeit.util.Janitor;
import de.bradetor.mobil.zeit.util.Settings;

import java.util.List;

/**
 * JobService für die Synchronisierungsaufgabe im Hintergrund
 */
public class SyncService extends JobService {

    /**
     * Reference point for version checks. After the server check, a current version at or below
     * 0.0.0 aborts the run.
     */
    private static final Version noVersion = new Version(0, 0, 0);
    private SchedulerTask schedulerTask;
    private JobParameters parameters;

    //Sobald ein Dienst gestartet wird, wird dies ausgelöst
    @Override
    public boolean onStartJob(JobParameters job) {
        //Job-Parameter für jobFinished merken
        this.parameters = job;
        this.schedulerTask = new SchedulerTask();
        //Die Synchronisierung läuft im Scheduler-Task
        schedulerTask.execute();
        //true bedeutet, dass der Job im Hintergrund weiterläuft
        return true;
    }

    //Sobald der Dienst gestoppt wird (extern), wird dies ausgelöst
    @Override
    public boolean onStopJob(@Nullable JobParameters job) {
        // Returned as the reschedule flag: true only if the task had not finished yet.
        boolean needsReschedule = false;
        //Ein laufender Scheduler-Task wird abgebrochen
        if (schedulerTask != null) {
            //Wichtig! Muss vor `cancel` gemacht werden
            needsReschedule = schedulerTask.getStatus() != AsyncTask.Status.FINISHED;
            //false bedeutet hier, dass der laufende Thread nicht unterbrochen wird
            schedulerTask.cancel(false);
            // Dropped so that a second stop call returns false.
            schedulerTask = null;
        }
        //true bedeutet, dass der Job erneut geplant werden soll
        return needsReschedule;
    }

    //Führt die Synchronisierung im Hintergrund aus
    private class SchedulerTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Checked before each task starts; a task that is already running is not interrupted.
         */
        private CancellationSignal cancellationSignal = new CancellationSignal();

        //Diese Funktion übernimmt Hintergrund-Aufgaben
        @Override
        protected Boolean doInBackground(Void... params) {
            SOAPConnector connector = SOAPConnector.getDefaultInstance(getApplicationContext());
            Janitor janitor = new Janitor(getApplicationContext());

            //Alte Dateien die nicht mehr benötigt werden werden gelöscht
            janitor.deleteOldStuff();

            //Verwaltet Versionen der Anwendung
            ZeitVersionManager versionManager = new ZeitVersionManager(new Settings());

            //Überprüfung der aktuellen Version
            if (versionManager.getCurrentVersion().compareTo(noVersion) >= 0) {

                //überprüfe die serverseitige Version
                GetVersionTask versionTask = new GetVersionTask(getApplicationContext());
                // Runs before the flags are read. The current version is compared again afterwards
                // because this call may change it.
                Boolean upToDate = versionTask.sync(connector);

                //Abbruch, wenn die Versionsprüfung fehlschlägt oder keine gültige Version vorliegt
                if (!upToDate || versionManager.getCurrentVersion().compareTo(noVersion) <= 0) {
                    return false;
                }
            }

            // Flags are read once. A flag set during the run gets its own job through requireSync.
            final SyncManager syncManager = new SyncManager(getApplicationContext());
            List<SyncTask<Boolean>> tasks = syncManager.getRequiredSyncTasks();

            //Führe alle markierten Tasks durch
            for (SyncTask<Boolean> task : tasks) {
                if (cancellationSignal.isCanceled()) {
                    return false;
                }
                // Stops at the first failure. That flag and all later ones stay set for the retry,
                // and earlier successes are already cleared.
                if (task.sync(connector)) {
                    syncManager.notifySyncSucceeded(task);
                } else {
                    return false;
                }
            }
            return true;
        }

        //Wenn der Task abgebrochen wird
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancellationSignal.cancel();
        }

        //Meldet das Ende des Jobs; bei Misserfolg wird er erneut geplant
        @Override
        protected void onPostExecute(Boolean success) {
            // The second argument asks for rescheduling, so every false result is retried with the
            // job's backoff.
            jobFinished(parameters, !success);
        }
    }
}
