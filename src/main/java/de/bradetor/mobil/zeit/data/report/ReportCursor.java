/*
 * Exposes the row at a wrapped cursor's current position as a Report, reading each column of the
 * reports table by name. Every getter looks up its column index on first use, caches it in a field
 * and reads the value with a fallback that matches the default ReportDirectDBWriter.reset binds.
 * Because values come from the current row, the same getter returns different data after the
 * cursor moves. edit(), hashCode and equals all rest on the _id column.
 */
package de.bradetor.mobil.zeit.data.report;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.SyncState;

import java.util.Date;

public class ReportCursor extends SafeCursor implements Report {

    // -2 marks a column index that has not been looked up yet
    private int idIdx = -2;
    private int reportTextServerIdIdx = -2;
    private int dateIdx = -2;
    private int projectServerIdIdx = -2;
    private int notesIdx = -2;
    private int latitiudeIdx = -2;
    private int longitudeIdx = -2;
    private int accuracyIdx = -2;
    private int syncStateIdx = -2;
    private int manuallyRecordedIdx = -2;
    private int driverIdIdx = -2;
    private int nfcEmployeeServerIdIdx = -2;
    private int nfcProjectServerIdIdx = -2;
    private int nfcReportTextServerIdIdx = -2;
    private int nfcProjectTypeIdx = -2;
    private int isNFCIdx = -2;

    public ReportCursor(Cursor c) {
        super(c);
    }

    @Override
    public long getId() {
        if (idIdx == -2) {
            // The lookup runs once per cursor, since the stored index replaces -2 and later calls
            // on any row reuse it.
            idIdx = getColumnIndex("_id");
        }
        return getLong(idIdx, 0);
    }

    @Override
    public String getReportTextServerId() {
        if (reportTextServerIdIdx == -2) {
            reportTextServerIdIdx = getColumnIndex("reportTextServerId");
        }
        return getString(reportTextServerIdIdx, "");
    }

    @Override
    public Date getDate() {
        if (dateIdx == -2) {
            dateIdx = getColumnIndex("date");
        }
        // The fallback passed here is System.currentTimeMillis() at call time, the same date
        // default that ReportDirectDBWriter.reset binds.
        return new Date(getLong(dateIdx, System.currentTimeMillis()));
    }

    @Override
    public String getProjectServerId() {
        if (projectServerIdIdx == -2) {
            projectServerIdIdx = getColumnIndex("projectServerId");
        }
        return getString(projectServerIdIdx, "");
    }

    @Override
    public String getNotes() {
        if (notesIdx == -2) {
            notesIdx = getColumnIndex("notes");
        }
        return getString(notesIdx, "");
    }

    @Override
    public double getLatitiude() {
        if (latitiudeIdx == -2) {
            // The column name is spelled latitiude here, in the writer's INSERT and in
            // ReportEditor, so a rename must change all three or this lookup stops matching.
            latitiudeIdx = getColumnIndex("latitiude");
        }
        return getDouble(latitiudeIdx, 0);
    }

    @Override
    public double getLongitude() {
        if (longitudeIdx == -2) {
            longitudeIdx = getColumnIndex("longitude");
        }
        return getDouble(longitudeIdx, 0);
    }

    @Override
    public int getAccuracy() {
        if (accuracyIdx == -2) {
            accuracyIdx = getColumnIndex("accuracy");
        }
        return getInt(accuracyIdx, 0);
    }

    @Override
    public SyncState getSyncState() {
        if (syncStateIdx == -2) {
            syncStateIdx = getColumnIndex("syncState");
        }
        // The stored int is mapped back through SyncState.getById, and DONT_SYNC's id is the
        // fallback, as in the writer's reset.
        return SyncState.getById(getInt(syncStateIdx, SyncState.DONT_SYNC.getId()));
    }

    @Override
    public boolean isManuallyRecorded() {
        if (manuallyRecordedIdx == -2) {
            manuallyRecordedIdx = getColumnIndex("manuallyRecorded");
        }
        return getBoolean(manuallyRecordedIdx, false);
    }

    @Override
    public long getDriverId() {
        if (driverIdIdx == -2) {
            driverIdIdx = getColumnIndex("driverId");
        }
        return getLong(driverIdIdx, 0);
    }

    @Override
    public String getNfcEmployeeServerId() {
        if (nfcEmployeeServerIdIdx == -2) {
            nfcEmployeeServerIdIdx = getColumnIndex("nfcEmployeeServerId");
        }
        return getString(nfcEmployeeServerIdIdx, "");
    }

    @Override
    public String getNfcProjectServerId() {
        if (nfcProjectServerIdIdx == -2) {
            nfcProjectServerIdIdx = getColumnIndex("nfcProjectServerId");
        }
        return getString(nfcProjectServerIdIdx, "");
    }

    @Override
    public String getNfcReportTextServerId() {
        if (nfcReportTextServerIdIdx == -2) {
            nfcReportTextServerIdIdx = getColumnIndex("nfcReportTextServerId");
        }
        return getString(nfcReportTextServerIdIdx, "");
    }

    @Override
    public ProjectType getNfcProjectType() {
        if (nfcProjectTypeIdx == -2) {
            nfcProjectTypeIdx = getColumnIndex("nfcProjectType");
        }
        // The stored id goes through ProjectType.getById, with BUCHUNGSKATEGORIE's id as the
        // fallback, as in the writer's reset.
        return ProjectType.getById(getInt(nfcProjectTypeIdx, ProjectType.BUCHUNGSKATEGORIE.getId()));
    }

    @Override
    public boolean isNFC() {
        if (isNFCIdx == -2) {
            isNFCIdx = getColumnIndex("isNFC");
        }
        return getBoolean(isNFCIdx, false);
    }

    @Override
    public ReportParcelable getParcelableInstance() {
        return new ReportParcelable(this);
    }

    @Override
    public ReportEditor edit() {
        // The editor targets the single-report URI for the current row's _id, so its changes go to
        // that row even after the cursor moves on.
        return ReportEditor.update(getId());
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the id, so id 4294967297 hashes to 1, the same as
        // id 1, while equals still tells them apart.
        return (int)getId();
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only _id against any Report, so this cursor equals any other Report
        // object for the same row whatever its other column values.
        if (this == o) {
            return true;
        } else if (!(o instanceof Report)) {
            return false;
        } else {
            return getId() == ((Report)o).getId();
        }
    }
}
