/*
 * Runs a project download and then, if it succeeded and no cancel arrived meanwhile, confirms it
 * to the server with the download's requestID. The result is true only when both calls succeed.
 * The constructor flag picks InitialGetProjectsTask or GetProjectsTask; SyncManager passes false.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;

import de.bradetor.mobil.commons.sync.CompoundSyncTask;
import de.bradetor.mobil.commons.sync.SOAPConnectorBase;

/**
 * Hilfsklasse um Projekte zu importieren und zu bestätigen
 */
public class GetAndConfirmProjectsTask extends CompoundSyncTask {

    private final BaseGetProjectsTask getProjectsTask;
    private final Context ctx;
    private boolean isImportRunning;
    private boolean isCanceled;

    public GetAndConfirmProjectsTask(Context ctx, boolean initialImport) {
        this.ctx = ctx;
        if (initialImport) {
            this.getProjectsTask = new InitialGetProjectsTask(ctx);
        } else {
            this.getProjectsTask = new GetProjectsTask(ctx);
        }
    }

    /**
     * The flag is set even when no import is running, so a later sync still downloads but skips
     * the confirm and returns false.
     */
    public void cancel() {
        if (isImportRunning) {
            getProjectsTask.cancel();
        }
        isCanceled = true;
    }

    @Override
    public Boolean sync(SOAPConnectorBase connector) {
        isImportRunning = true;
        Boolean retval = getProjectsTask.sync(connector);
        // When the import fails, isImportRunning stays true and false is returned without
        // confirming.
        if (retval) {
            isImportRunning = false;
            if (!isCanceled) {
                ConfirmGetProjectsTask confirmGetProjectsTask = new ConfirmGetProjectsTask(ctx, getProjectsTask.getRequestId());
                retval = confirmGetProjectsTask.sync(connector);
            } else {
                retval = false;
            }
        }

        return retval;
    }
}
