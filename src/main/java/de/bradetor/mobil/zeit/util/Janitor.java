/*
 * Deletes old local data at most once a day, and only when the retention setting in shared
 * preferences is non-zero. It removes non-permanent projects, other than the booking-category
 * type, left unmodified longer than the configured number of days, and logged reports older than
 * 180 days. Times are in milliseconds, and the time of each run is stored for the once-a-day
 * check.
 */
package de.bradetor.mobil.zeit.util;

import android.content.Context;
import android.content.SharedPreferences;

import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportCursor;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportEditor;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportQuery;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectEditor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;

public class Janitor {
    private static final String LAST_DELETION = "Janitor.LAST_DELETION";
    public static final String JOB_DELETED = "Janitor.JOB_DELETED";
    private static final long DAY = 24 * 60 * 60 * 1000;
    /**
     * 180 days is 15,552,000,000 ms, which is beyond the int range, so the long suffix keeps the
     * multiplication from overflowing. One DAY still fits in an int.
     */
    private static final long HALF_A_YEAR = 180 * 24 * 60 * 60 * 1000l;

    private Context ctx;

    public Janitor(Context ctx){
        this.ctx = ctx;
    }

    public void deleteOldStuff() {
        SharedPreferences prefs = ctx.getSharedPreferences("App.Preferences", 0);
        int daysToKeep = prefs.getInt("App.DeleteProjectsAfterDays", 0);
        // The default 0 turns all cleanup off, including the deletion of old reports.
        if (daysToKeep == 0) return;
        long now = System.currentTimeMillis();
        long last = prefs.getLong(LAST_DELETION, 0);
        // delete only once a day
        if (now - last > DAY) {
            deleteOldProjects(daysToKeep, now);
            deleteOldReports(now);
            // commit writes synchronously. The stamp is written only after both deletions finish,
            // so if one throws, the next call tries again.
            prefs.edit().putLong(LAST_DELETION, now).commit();
        }
    }

    private void deleteOldReports(long now) {
        LoggedReportCursor reports = LoggedReportQuery.all()
                .where("date < " + (now - HALF_A_YEAR))
                .execute(ctx);

        while (reports.moveToNext()) {
            LoggedReportEditor.delete(ctx, reports);
        }
        reports.close();
    }

    private void deleteOldProjects(int daysToKeep, long now) {
        // DAY is long, so the product is computed in long. For example, 30 days reaches
        // 2,592,000,000 ms back from now.
        long lastModified = now - daysToKeep * DAY;

        ProjectCursor projects = ProjectQuery.all()
                .where("lastModified < " + (lastModified))
                .appendWhere("isPermanent = 0")
                .appendWhere("type != " + ProjectType.BUCHUNGSKATEGORIE.getId())
                .execute(ctx);
        while (projects.moveToNext()) {
            // Each matching row is deleted through the editor at the cursor's current position.
            ProjectEditor.delete(ctx, projects);
        }
        projects.close();
    }
}
