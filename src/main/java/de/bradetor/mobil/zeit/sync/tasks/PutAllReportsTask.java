/*
 * Queues one PutReportTask for each report whose sync state is NEED_TO_SYNC. The reports are
 * chosen once, when this compound task is constructed.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;

import de.bradetor.mobil.commons.sync.CompoundSyncTask;
import de.bradetor.mobil.zeit.data.enums.SyncState;
import de.bradetor.mobil.zeit.data.report.ReportCursor;
import de.bradetor.mobil.zeit.data.report.ReportQuery;

public class PutAllReportsTask extends CompoundSyncTask {

	public PutAllReportsTask(final Context context) {
		final ReportCursor cursor = ReportQuery.all().where("syncState = ?", Integer.toString(SyncState.NEED_TO_SYNC.getId())).execute(context);
		while (cursor.moveToNext()) {
			queueTask(new PutReportTask(context, cursor.getId()));
		}

		cursor.close();
	}

}
