/*
 * Inserts logged report rows straight into the loggedreports table through one statement compiled
 * in the constructor. Each setter binds one placeholder and returns the writer for chaining,
 * insert runs the statement with whatever is bound, and reset restores every placeholder to its
 * default. Bindings stay on the statement after an insert. A field not set again therefore keeps
 * the previous row's value unless reset is called between rows.
 */
package de.bradetor.mobil.zeit.data.loggedreport;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public class LoggedReportDirectDBWriter {

    SQLiteStatement insert;

    /**
     * The column order in this text fixes the placeholder positions below. Adding or reordering a
     * column means renumbering those constants.
     */
    public LoggedReportDirectDBWriter(SQLiteDatabase db) { insert = db.compileStatement("INSERT INTO loggedreports (reportText, reportType, date, projectServerId, projectTitle, projectNumber, projectType, notes, employees, employeeCount, latitude, longitude, reportId) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );"); }

    /**
     * Positions are 1-based; e.g. latitude is the 11th placeholder, so it binds at 11.
     */
    private static final int reportTextIdx          = 1;
    private static final int reportTypeIdx          = 2;
    private static final int dateIdx                = 3;
    private static final int projectServerIdIdx     = 4;
    private static final int projectTitleIdx        = 5;
    private static final int projectNumberIdx       = 6;
    private static final int projectTypeIdx         = 7;
    private static final int notesIdx               = 8;
    private static final int employeesIdx           = 9;
    private static final int employeeCountIdx       = 10;
    private static final int latitudeIdx            = 11;
    private static final int longitudeIdx           = 12;
    private static final int reportIdIdx            = 13;

    public LoggedReportDirectDBWriter setReportText(String reportText) {
        insert.bindString(reportTextIdx, reportText);
        return this;
    }

    public LoggedReportDirectDBWriter setReportType(ReportType reportType) {
        // Enums are stored as their integer ids, which LoggedReportCursor maps back with getById.
        insert.bindLong(reportTypeIdx, reportType.getId());
        return this;
    }

    public LoggedReportDirectDBWriter setDate(Date date) {
        // Stored as epoch milliseconds from Date.getTime.
        insert.bindLong(dateIdx, date.getTime());
        return this;
    }

    public LoggedReportDirectDBWriter setProjectServerId(String projectServerId) {
        insert.bindString(projectServerIdIdx, projectServerId);
        return this;
    }

    public LoggedReportDirectDBWriter setProjectTitle(String projectTitle) {
        insert.bindString(projectTitleIdx, projectTitle);
        return this;
    }

    public LoggedReportDirectDBWriter setProjectNumber(String projectNumber) {
        insert.bindString(projectNumberIdx, projectNumber);
        return this;
    }

    public LoggedReportDirectDBWriter setProjectType(ProjectType projectType) {
        insert.bindLong(projectTypeIdx, projectType.getId());
        return this;
    }

    public LoggedReportDirectDBWriter setNotes(String notes) {
        insert.bindString(notesIdx, notes);
        return this;
    }

    public LoggedReportDirectDBWriter setEmployees(String employees) {
        insert.bindString(employeesIdx, employees);
        return this;
    }

    public LoggedReportDirectDBWriter setEmployeeCount(int employeeCount) {
        // The int is widened to long for SQLite binding.
        insert.bindLong(employeeCountIdx, employeeCount);
        return this;
    }

    public LoggedReportDirectDBWriter setLatitude(double latitude) {
        // Coordinates bind as double values, which LoggedReportCursor reads back with getDouble.
        insert.bindDouble(latitudeIdx, latitude);
        return this;
    }

    public LoggedReportDirectDBWriter setLongitude(double longitude) {
        insert.bindDouble(longitudeIdx, longitude);
        return this;
    }

    public LoggedReportDirectDBWriter setReportId(long reportId) {
        insert.bindLong(reportIdIdx, reportId);
        return this;
    }

    /**
     * Returns the new row id from executeInsert; the bindings remain in place afterwards.
     */
    public long insert() { return insert.executeInsert(); }

    public void reset() {
        // Clearing first leaves every placeholder NULL, and each is then rebound, so no column
        // stays NULL.
        insert.clearBindings();
        insert.bindString(reportTextIdx, "");
        // The defaults mirror LoggedReportCursor's fallbacks: empty strings, the START and AUFTRAG
        // ids, the current time, and zeros.
        insert.bindLong(reportTypeIdx, ReportType.START.getId());
        insert.bindLong(dateIdx, System.currentTimeMillis());
        insert.bindString(projectServerIdIdx, "");
        insert.bindString(projectTitleIdx, "");
        insert.bindString(projectNumberIdx, "");
        insert.bindLong(projectTypeIdx, ProjectType.AUFTRAG.getId());
        insert.bindString(notesIdx, "");
        insert.bindString(employeesIdx, "");
        insert.bindLong(employeeCountIdx, 0L);
        insert.bindDouble(latitudeIdx, 0.0);
        insert.bindDouble(longitudeIdx, 0.0);
        insert.bindLong(reportIdIdx, 0L);

    }
}
