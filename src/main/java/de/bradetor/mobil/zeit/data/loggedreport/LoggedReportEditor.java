/*
 * Builds content-provider writes for logged reports. create targets the collection URI as an
 * insert, update targets one row's URI, and the setters fill the inherited values map under the
 * column names LoggedReportCursor reads. The static delete helpers call the ContentResolver
 * directly and return the number of rows removed. BulkInserter batches the values of many editors
 * into one insert on the collection URI.
 */
package de.bradetor.mobil.zeit.data.loggedreport;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public class LoggedReportEditor extends Editor {

    /**
     * Private, yet visible to the nested BulkInserter, which needs the raw values.
     */
    private ContentValues getValues() { return this.values; }

    public static LoggedReportEditor create() { return new LoggedReportEditor(ContentUri.LOGGEDREPORTS.getUri(), Type.INSERT); }

    public static LoggedReportEditor update(LoggedReport loggedReport) { return update(loggedReport.getId()); }
    /**
     * The row is addressed by its id inside the URI.
     */
    public static LoggedReportEditor update(long id) { return new LoggedReportEditor(ContentUri.LOGGEDREPORT.getUri(id), Type.UPDATE); }

    public static int delete(Context ctx, LoggedReport loggedReport) { return delete(ctx, loggedReport.getId()); }
    public static int delete(Context ctx, long id) {
        return ctx.getContentResolver().delete(ContentUri.LOGGEDREPORT.getUri(id), null, null);
    }
    /**
     * Sends no selection, so every row under the collection URI is targeted.
     */
    public static int deleteAll(Context ctx) {
        return ctx.getContentResolver().delete(ContentUri.LOGGEDREPORTS.getUri(), null, null);
    }

    private LoggedReportEditor(Uri u, Type type) { super(u, type); }

    public LoggedReportEditor setReportText(String reportText) {
        // Keys are literal column names and must match those in LoggedReportCursor.
        this.values.put("reportText", reportText);
        return this;
    }

    public LoggedReportEditor setReportType(ReportType reportType) {
        // The enum is stored as its integer id, and getById on the cursor side restores it.
        this.values.put("reportType", reportType.getId());
        return this;
    }

    public LoggedReportEditor setDate(Date date) {
        // Epoch milliseconds, as LoggedReportCursor reads them.
        this.values.put("date", date.getTime());
        return this;
    }

    public LoggedReportEditor setProjectServerId(String projectServerId) {
        this.values.put("projectServerId", projectServerId);
        return this;
    }

    public LoggedReportEditor setProjectTitle(String projectTitle) {
        this.values.put("projectTitle", projectTitle);
        return this;
    }

    public LoggedReportEditor setProjectNumber(String projectNumber) {
        this.values.put("projectNumber", projectNumber);
        return this;
    }

    public LoggedReportEditor setProjectType(ProjectType projectType) {
        this.values.put("projectType", projectType.getId());
        return this;
    }

    public LoggedReportEditor setNotes(String notes) {
        this.values.put("notes", notes);
        return this;
    }

    public LoggedReportEditor setEmployees(String employees) {
        this.values.put("employees", employees);
        return this;
    }

    public LoggedReportEditor setEmployeeCount(int employeeCount) {
        // An int count, read back with getInt.
        this.values.put("employeeCount", employeeCount);
        return this;
    }

    public LoggedReportEditor setLatitude(double latitude) {
        // Coordinates are stored as doubles and read back with getDouble, which defaults to 0.0
        // there.
        this.values.put("latitude", latitude);
        return this;
    }

    public LoggedReportEditor setLongitude(double longitude) {
        this.values.put("longitude", longitude);
        return this;
    }

    public LoggedReportEditor setReportId(long reportId) {
        this.values.put("reportId", reportId);
        return this;
    }

    public static class BulkInserter extends BaseBulkInserter<LoggedReportEditor> {
        /**
         * Only each editor's values are added; the batch always goes to getUri, the collection
         * URI.
         */
        @Override public void add(LoggedReportEditor item) { super.add(item.getValues()); }
        @Override protected Uri getUri() { return ContentUri.LOGGEDREPORTS.getUri(); }
    }

}
