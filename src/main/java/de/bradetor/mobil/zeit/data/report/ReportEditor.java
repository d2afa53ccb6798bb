/*
 * Builds column values for one report row and passes them to the content provider through URIs
 * that ReportHandler serves. create() targets the reports collection for an insert and update()
 * targets one report by id; the setters fill the inherited values map under the table's column
 * names and return the editor for chaining. Static helpers issue deletes and employee link changes
 * directly through the ContentResolver, and BulkInserter gathers the values of several editors for
 * the reports collection URI.
 */
package de.bradetor.mobil.zeit.data.report;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.SyncState;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;

import java.util.Date;

public class ReportEditor extends Editor {

    /**
     * Each added editor contributes only its values map; its own URI and type are not passed on,
     * and getUri supplies the reports collection URI instead.
     */
    public static class BulkInserter extends BaseBulkInserter<ReportEditor> {

        @Override
        protected Uri getUri() {
            return ContentUri.REPORTS.getUri();
        }

        @Override
        public void add(ReportEditor reportEditor) {
            add(reportEditor.getValues());
        }
    }

    private ContentValues getValues() {
        return values;
    }

    public static ReportEditor create() {
        return new ReportEditor(ContentUri.REPORTS.getUri(), Type.INSERT);
    }

    public static ReportEditor update(Report report) {
        return update(report.getId());
    }

    public static ReportEditor update(long reportId) {
        // Targets the single-report URI, which ReportHandler routes to updateById on the _id
        // column.
        return new ReportEditor(ContentUri.REPORT.getUri(reportId), Type.UPDATE);
    }

    public static void addToEmployee(Context context, Report report, Employee employee) {
        addToEmployee(context, report.getId(),  employee.getId());
    }

    public static void addToEmployee(Context context, long reportId, Employee employee) {
        addToEmployee(context, reportId, employee.getId());
    }

    public static void addToEmployee(Context context, Report report, long employeeId) {
        addToEmployee(context, report.getId(),  employeeId);
    }

    /**
     * Only reportId is put here; ReportHandler adds employeeId from the URI and inserts into
     * employees_reports_mapping with CONFLICT_IGNORE, so a pair the table rejects is skipped
     * without an error.
     */
    public static void addToEmployee(Context context, long reportId, long employeeId) {
        final ContentValues values = new ContentValues(1);
        values.put("reportId", reportId);
        context.getContentResolver().insert(ContentUri.REPORTS_BY_EMPLOYEE.getUri(employeeId), values);
    }

    public static void deleteFromEmployee(Context context, Report report, Employee employee) {
        deleteFromEmployee(context, report.getId(),  employee.getId());
    }

    public static void deleteFromEmployee(Context context, long reportId, Employee employee) {
        deleteFromEmployee(context, reportId, employee.getId());
    }

    public static void deleteFromEmployee(Context context, Report report, long employeeId) {
        deleteFromEmployee(context, report.getId(),  employeeId);
    }

    /**
     * ReportHandler adds an employeeId condition from the URI to this reportId filter, so only
     * that employee's link row is removed and the report row itself stays.
     */
    public static void deleteFromEmployee(Context context, long reportId, long employeeId) {
        context.getContentResolver().delete(ContentUri.REPORTS_BY_EMPLOYEE.getUri(employeeId), "reportId = ?", new String[]{Long.toString(reportId)});
    }

    public static int delete(Context context, Report report) {
        return delete(context, report.getId());
    }

    public static int delete(Context context, long reportId) {
        return context.getContentResolver().delete(ContentUri.REPORT.getUri(reportId), null, null);
    }

    public static int deleteAll(Context context) {
        // With a null selection, the handler's REPORTS delete removes every row in the reports
        // table and returns how many it removed.
        return context.getContentResolver().delete(ContentUri.REPORTS.getUri(), null, null);
    }

    public static int deleteByReportText(Context context, ReportText reportText) {
        return deleteByReportTextServerId(context, reportText.getServerId());
    }

    public static int deleteByReportTextServerId(Context context, String reportTextServerId) {
        // The server id travels as a selection argument, not as SQL text; the handler notifies
        // REPORTS observers only when at least one row was removed.
        return context.getContentResolver().delete(ContentUri.REPORTS.getUri(), "reportTextServerId = ?", new String[] {reportTextServerId});
    }

    public static int deleteByProject(Context context, Project project) {
        return deleteByProjectServerId(context, project.getServerId());
    }

    public static int deleteByProjectServerId(Context context, String projectServerId) {
        // Only projectServerId is matched, so reports that carry this id just in
        // nfcProjectServerId are not deleted.
        return context.getContentResolver().delete(ContentUri.REPORTS.getUri(), "projectServerId = ?", new String[] {projectServerId});
    }

    private ReportEditor(Uri contentUri, Type type) {
        // Private, so instances come only from create() and update(), each of which pairs its URI
        // with the matching operation type.
        super(contentUri, type);
    }

    public ReportEditor setReportTextServerId(String reportTextServerId) {
        values.put("reportTextServerId", reportTextServerId);
        return this;
    }

    public ReportEditor setDate(Date date) {
        // Stored as epoch milliseconds, the form ReportCursor.getDate reads back; a null date
        // throws NullPointerException.
        values.put("date", date.getTime());
        return this;
    }

    public ReportEditor setProjectServerId(String projectServerId) {
        values.put("projectServerId", projectServerId);
        return this;
    }

    public ReportEditor setNotes(String notes) {
        values.put("notes", notes);
        return this;
    }

    public ReportEditor setLatitiude(double latitiude) {
        values.put("latitiude", latitiude);
        return this;
    }

    public ReportEditor setLongitude(double longitude) {
        values.put("longitude", longitude);
        return this;
    }

    public ReportEditor setAccuracy(int accuracy) {
        values.put("accuracy", accuracy);
        return this;
    }

    public ReportEditor setSyncState(SyncState syncState) {
        values.put("syncState", syncState.getId());
        return this;
    }

    public ReportEditor setManuallyRecorded(boolean manuallyRecorded) {
        // Put as a Boolean, which SQLite stores as 1 or 0, the same form the direct writer binds.
        values.put("manuallyRecorded", manuallyRecorded);
        return this;
    }

    public ReportEditor setDriverId(long driverId) {
        values.put("driverId", driverId);
        return this;
    }

    public ReportEditor setNfcEmployeeServerId(String nfcEmployeeServerId) {
        values.put("nfcEmployeeServerId", nfcEmployeeServerId);
        return this;
    }

    public ReportEditor setNfcProjectServerId(String nfcProjectServerId) {
        values.put("nfcProjectServerId", nfcProjectServerId);
        return this;
    }

    public ReportEditor setNfcReportTextServerId(String nfcReportTextServerId) {
        values.put("nfcReportTextServerId", nfcReportTextServerId);
        return this;
    }

    public ReportEditor setNfcProjectType(ProjectType projectType) {
        // Enums are stored by id, and ReportCursor maps the stored id back through
        // ProjectType.getById when the row is read.
        values.put("nfcProjectType", projectType.getId());
        return this;
    }

    public ReportEditor setIsNFC(boolean IsNFC) {
        values.put("isNFC", IsNFC);
        return this;
    }
}
