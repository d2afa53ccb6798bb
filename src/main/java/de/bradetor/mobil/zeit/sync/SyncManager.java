package de.bradetor.mobil.zeit.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import de.bradetor.mobil.commons.sync.SyncTask;
import de.bradetor.mobil.zeit.sync.tasks.GetAndConfirmProjectsTask;
import de.bradetor.mobil.zeit.sync.tasks.GetProfileTask;
import de.bradetor.mobil.zeit.sync.tasks.PutAllReportsTask;

import java.util.LinkedList;
import java.util.List;

/**
 * Verwaltet eine Liste von Synchronisierungen, die gerade ausstehen.
 */
public class SyncManager {
    /**
     * Pending flags live in this preferences file as one boolean per SyncType name, so they
     * survive a process restart.
     */
    private final static String PREF_FILE = "synchronisation";
    private Context ctx;

    public SyncManager(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Eine {@link SyncTask} kann über ihren {@code SyncType}-Enum markiert werden.
     * Um den Enum mit einer {@link SyncTask} zu versehen muss `requireSync` aufgerufen werden.
     *
     * @param type markiert den {@link SyncType} als benötigte Synchronisierung.
     */
    public void requireSync(Iterable<SyncType> type) {
        // Each flag is written with commit, which is synchronous, so it is stored before the job
        // is scheduled. Marking a type twice just sets it true again.
        for (SyncType sync : type) {
            //Sobald requireSync aufgerufen wird, wird die Synchronisierung entsprechend markiert
            getPrefs().edit().putBoolean(sync.name(), true).commit();
        }
        // Scheduled even for an empty iterable; the job then runs whatever flags are already set.
        notifySyncService();
    } public void requireSync(SyncType... syncType) {
        for (SyncType sync : syncType) {
            //Sobald requireSync aufgerufen wird, wird die Synchronisierung entsprechend markiert
            getPrefs().edit().putBoolean(sync.name(), true).commit();
        }
        notifySyncService();
    }

    private void notifySyncService() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(ctx));
        // Same tag plus setReplaceCurrent means repeated calls collapse into one pending run,
        // started 1 to 5 seconds later and only with a network. The job outlives a reboot and
        // retries with exponential backoff.
        Job myJob = dispatcher.newJobBuilder()
                .setService(SyncService.class)
                .setTag(SyncService.class.getSimpleName())
                .setRecurring(false)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(1, 5))
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setReplaceCurrent(true)
                .setConstraints(
                        Constraint.ON_ANY_NETWORK
                )
                .build();

        // mustSchedule throws instead of returning an error code when the job cannot be scheduled.
        dispatcher.mustSchedule(myJob);
    }

    /**
     * Nach erfolgreicher beendigung von {@code syncTask} wird hier die Synchronsisierung der markierten Aufgaben beendet
     *
     * @param syncTask die abgeschlossene Synchronisierung.
     */
    public void notifySyncSucceeded(SyncTask<Boolean> syncTask) {
        // Throws IllegalArgumentException for an unmapped task class, and then no flag is cleared.
        SyncType syncType = getTypeForTask(syncTask);
        getPrefs().edit().putBoolean(syncType.name(), false).commit();
    }

    /**
     * One new task per flag still set, in SyncType declaration order: profile, projects, reports.
     * The list is empty when nothing is flagged.
     */
    public List<SyncTask<Boolean>> getRequiredSyncTasks() {
        LinkedList<SyncTask<Boolean>> tasks = new LinkedList<>();
        SharedPreferences preferences = getPrefs();
        //Es wird geschaut, welche Synchronisierungen noch markiert sind
        for (SyncType type : SyncType.values()) {
            //Wenn eine Markierung noch auf TRUE gesetzt ist wird die Aufgabe gestartet
            if (preferences.getBoolean(type.name(), false)) {
                tasks.add(createTaskForType(type));
            }
        }

        return tasks;
    }


    private SharedPreferences getPrefs() {
        return ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Must stay the inverse of createTaskForType, or a finished task would clear the wrong flag.
     */
    private SyncType getTypeForTask(SyncTask task) {
        if (task instanceof GetProfileTask) {
            return SyncType.GET_PROFILE;
        }
        if (task instanceof GetAndConfirmProjectsTask) {
            return SyncType.GET_PROJECTS;
        }
        if (task instanceof PutAllReportsTask) {
            return SyncType.PUT_REPORT;
        }

        //Sollte nichts gewählt sein, gibt es einen kritischen Fehler
        throw new IllegalArgumentException("Unkown SyncTask " + task);
    }

    private SyncTask<Boolean> createTaskForType(SyncType type) {
        switch (type) {
            case GET_PROFILE: {
                return new GetProfileTask(ctx);
            }
            case GET_PROJECTS: {
                // false selects the GetProjectsTask path, not the initial import.
                return new GetAndConfirmProjectsTask(ctx, false);
            }
            case PUT_REPORT: {
                return new PutAllReportsTask(ctx);
            }
            default: {
                throw new IllegalArgumentException("Unkown sync type " + type);
            }
        }
    }


    //Anhand dieses Enums kann ein Synchronisierungs-Task als benötigte Aufgabe markiert werden
    public enum SyncType {
        GET_PROFILE, GET_PROJECTS, PUT_REPORT;
    }
}
