/*
 * Runs a list of Boolean sync tasks in insertion order against one shared connector, and returns
 * true only if each task returned true; subclasses fill the list through queueTask.
 */
package de.bradetor.mobil.commons.sync;

import java.util.Iterator;
import java.util.LinkedList;

public class CompoundSyncTask implements SyncTask<Boolean> {
    /**
     * Tasks run in the order they were added; an empty list makes sync return true.
     */
    private LinkedList<SyncTask<Boolean>> tasks = new LinkedList<>();

    protected void queueTask(SyncTask<Boolean> task) {
        tasks.add(task);
    }

    @Override
    public Boolean sync(SOAPConnectorBase connector) {
        boolean result = true;

        // every queued task runs, even after an earlier one has failed
        for (SyncTask<Boolean> task : tasks) {
            if (!task.sync(connector)) {
                result = false;
            }
        }
        return result;
    }
}
