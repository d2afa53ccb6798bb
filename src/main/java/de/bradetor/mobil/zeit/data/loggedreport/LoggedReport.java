/*
 * Read-only view of one logged report row: report text and type, date, project server id, title,
 * number and type, notes, employees and their count, coordinates and owning report id. edit()
 * gives an editor for it.
 */
package de.bradetor.mobil.zeit.data.loggedreport;

import de.velvorio.ms.util.microwave.rt.DBObject;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public interface LoggedReport extends DBObject<LoggedReportParcelable> {

    long getId();
    String getReportText();
    ReportType getReportType();
    Date getDate();
    String getProjectServerId();
    String getProjectTitle();
    String getProjectNumber();
    ProjectType getProjectType();
    String getNotes();
    String getEmployees();
    int getEmployeeCount();
    double getLatitude();
    double getLongitude();
    long getReportId();


    LoggedReportEditor edit();

}
