/*
 * Wraps a Cursor so each row reads as a LoggedReport. Each getter resolves its column index once,
 * caches it, and reads the value with a fallback. Enum columns hold integer ids that are mapped
 * back through ReportType and ProjectType, and the date column holds epoch milliseconds. Identity
 * for equals and hashCode is the row id alone.
 */
package de.bradetor.mobil.zeit.data.loggedreport;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public class LoggedReportCursor extends SafeCursor implements LoggedReport {

    // -2 marks a column index that has not been looked up yet
    private int idIdx                 = -2;
    private int reportTextIdx         = -2;
    private int reportTypeIdx         = -2;
    private int dateIdx               = -2;
    private int projectServerIdIdx    = -2;
    private int projectTitleIdx       = -2;
    private int projectNumberIdx      = -2;
    private int projectTypeIdx        = -2;
    private int notesIdx              = -2;
    private int employeesIdx          = -2;
    private int employeeCountIdx      = -2;
    private int latitudeIdx           = -2;
    private int longitudeIdx          = -2;
    private int reportIdIdx           = -2;

    public LoggedReportCursor(final Cursor cursor) { super(cursor); }

    @Override
    public long getId() {
        // Column names are literal strings here. They must match the keys LoggedReportEditor
        // writes and the column list of LoggedReportDirectDBWriter.
        if (idIdx == -2) { idIdx = getColumnIndex("_id"); }
        return getLong(idIdx, 0L);
    }

    @Override
    public String getReportText() {
        if (reportTextIdx == -2) { reportTextIdx = getColumnIndex("reportText"); }
        return getString(reportTextIdx, "");
    }

    @Override
    public ReportType getReportType() {
        if (reportTypeIdx == -2) { reportTypeIdx = getColumnIndex("reportType"); }
        // The stored integer is turned back into a ReportType by id. START's id is the fallback,
        // the same default LoggedReportDirectDBWriter.reset binds.
        return ReportType.getById(getInt(reportTypeIdx, ReportType.START.getId()));
    }

    @Override
    public Date getDate() {
        if (dateIdx == -2) { dateIdx = getColumnIndex("date"); }
        // Epoch milliseconds; the current time is the fallback value, as in reset.
        return new Date(getLong(dateIdx, System.currentTimeMillis()));
    }

    @Override
    public String getProjectServerId() {
        if (projectServerIdIdx == -2) { projectServerIdIdx = getColumnIndex("projectServerId"); }
        return getString(projectServerIdIdx, "");
    }

    @Override
    public String getProjectTitle() {
        if (projectTitleIdx == -2) { projectTitleIdx = getColumnIndex("projectTitle"); }
        return getString(projectTitleIdx, "");
    }

    @Override
    public String getProjectNumber() {
        if (projectNumberIdx == -2) { projectNumberIdx = getColumnIndex("projectNumber"); }
        return getString(projectNumberIdx, "");
    }

    @Override
    public ProjectType getProjectType() {
        if (projectTypeIdx == -2) { projectTypeIdx = getColumnIndex("projectType"); }
        // Mapped like the report type, with AUFTRAG's id as the fallback, matching reset.
        return ProjectType.getById(getInt(projectTypeIdx, ProjectType.AUFTRAG.getId()));
    }

    @Override
    public String getNotes() {
        if (notesIdx == -2) { notesIdx = getColumnIndex("notes"); }
        return getString(notesIdx, "");
    }

    @Override
    public String getEmployees() {
        if (employeesIdx == -2) { employeesIdx = getColumnIndex("employees"); }
        return getString(employeesIdx, "");
    }

    @Override
    public int getEmployeeCount() {
        if (employeeCountIdx == -2) { employeeCountIdx = getColumnIndex("employeeCount"); }
        // Read independently of the employees text; nothing here ties the count to that string.
        return getInt(employeeCountIdx, 0);
    }

    @Override
    public double getLatitude() {
        if (latitudeIdx == -2) { latitudeIdx = getColumnIndex("latitude"); }
        // 0.0 is the fallback for both coordinates, the same value reset binds.
        return getDouble(latitudeIdx, 0.0);
    }

    @Override
    public double getLongitude() {
        if (longitudeIdx == -2) { longitudeIdx = getColumnIndex("longitude"); }
        return getDouble(longitudeIdx, 0.0);
    }

    @Override
    public long getReportId() {
        if (reportIdIdx == -2) { reportIdIdx = getColumnIndex("reportId"); }
        return getLong(reportIdIdx, 0L);
    }

    @Override
    public LoggedReportParcelable getParcelableInstance() { return new LoggedReportParcelable(this); }
    /**
     * Edits go through the content URI for this row's id; the cursor itself is not changed.
     */
    @Override
    public LoggedReportEditor edit() { return LoggedReportEditor.update(this.getId()); }

    /**
     * Only the low 32 bits of the id survive the cast, so distinct ids can collide, while equal
     * ids always hash alike.
     */
    @Override
    public int hashCode() { return (int) this.getId(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Any LoggedReport with the same id is equal, whatever class implements it.
        if (!(o instanceof LoggedReport)) { return false; }
        if (this.getId() != ((LoggedReport) o).getId()) { return false; }
        return true;
    }
}
