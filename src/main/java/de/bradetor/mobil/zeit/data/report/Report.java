/*
 * Read-only view of one stored report row, implemented by ReportCursor over the reports table;
 * edit() returns a ReportEditor for writing changes back to that row.
 */
package de.bradetor.mobil.zeit.data.report;

import de.velvorio.ms.util.microwave.rt.DBObject;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.SyncState;

import java.util.Date;

public interface Report extends DBObject<ReportParcelable> {

    long getId();

    String getReportTextServerId();

    Date getDate();

    String getProjectServerId();

    String getNotes();

    double getLatitiude();

    double getLongitude();

    int getAccuracy();

    SyncState getSyncState();

    boolean isManuallyRecorded();

    long getDriverId();

    String getNfcEmployeeServerId();

    String getNfcProjectServerId();

    String getNfcReportTextServerId();

    ProjectType getNfcProjectType();

    boolean isNFC();

    ReportEditor edit();

}
