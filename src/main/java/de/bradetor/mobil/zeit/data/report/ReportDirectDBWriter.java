/*
 * Inserts report rows straight into the reports table through one precompiled SQLite INSERT,
 * without going through the content provider or its change notifications. Each setter binds one of
 * the fifteen positional parameters and returns the writer for chaining, and insert() runs the
 * statement with whatever is bound at that moment. Bindings stay on the statement after an insert,
 * so calling reset() before each row's setters keeps values from the previous row out of the next
 * one.
 */
package de.bradetor.mobil.zeit.data.report;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.SyncState;

import java.util.Date;

public class ReportDirectDBWriter {

    /**
     * These are 1-based SQLite parameter positions and must follow the column order in the INSERT
     * text; _id is not in the column list, so its value is left to the database.
     */
    private static final int reportTextServerIdIdx = 1;
    private static final int dateIdx = 2;
    private static final int projectServerIdIdx = 3;
    private static final int notesIdx = 4;
    private static final int latitiudeIdx = 5;
    private static final int longitudeIdx = 6;
    private static final int accuracyIdx = 7;
    private static final int syncStateIdx = 8;
    private static final int manuallyRecordedIdx = 9;
    private static final int driverIdIdx = 10;
    private static final int nfcEmployeeServerIdIdx = 11;
    private static final int nfcProjectServerIdIdx = 12;
    private static final int nfcReportTextServerIdIdx = 13;
    private static final int nfcProjectTypeIdx = 14;
    private static final int isNFCIdx = 15;

    SQLiteStatement insert;

    public ReportDirectDBWriter(SQLiteDatabase db) {
        insert = db.compileStatement("INSERT INTO reports (reportTextServerId, date, projectServerId, notes, latitiude, longitude, accuracy, syncState, manuallyRecorded, driverId, nfcEmployeeServerId, nfcProjectServerId, nfcReportTextServerId, nfcProjectType, isNFC) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? );");
    }

    public ReportDirectDBWriter setReportTextServerId(String reportTextServerId) {
        // SQLiteStatement.bindString throws IllegalArgumentException for null, so the string
        // setters need non-null input; an empty string is the default reset() binds.
        insert.bindString(reportTextServerIdIdx, reportTextServerId);
        return this;
    }

    public ReportDirectDBWriter setDate(Date date) {
        // The date is bound as epoch milliseconds, and a null date throws NullPointerException
        // here.
        insert.bindLong(dateIdx, date.getTime());
        return this;
    }

    public ReportDirectDBWriter setProjectServerId(String projectServerId) {
        insert.bindString(projectServerIdIdx, projectServerId);
        return this;
    }

    public ReportDirectDBWriter setNotes(String notes) {
        insert.bindString(notesIdx, notes);
        return this;
    }

    public ReportDirectDBWriter setLatitiude(double latitiude) {
        insert.bindDouble(latitiudeIdx, latitiude);
        return this;
    }

    public ReportDirectDBWriter setLongitude(double longitude) {
        insert.bindDouble(longitudeIdx, longitude);
        return this;
    }

    public ReportDirectDBWriter setAccuracy(int accuracy) {
        insert.bindLong(accuracyIdx, (long)accuracy);
        return this;
    }

    public ReportDirectDBWriter setSyncState(SyncState syncState) {
        insert.bindLong(syncStateIdx, (long)syncState.getId());
        return this;
    }

    public ReportDirectDBWriter setManuallyRecorded(boolean manuallyRecorded) {
        // Booleans are bound as 1 or 0, which ReportCursor reads back with getBoolean.
        insert.bindLong(manuallyRecordedIdx, manuallyRecorded ? (long)1 : (long)0);
        return this;
    }

    public ReportDirectDBWriter setDriverId(long driverId) {
        insert.bindLong(driverIdIdx, driverId);
        return this;
    }

    public ReportDirectDBWriter setNfcEmployeeServerId(String nfcEmployeeServerId) {
        insert.bindString(nfcEmployeeServerIdIdx, nfcEmployeeServerId);
        return this;
    }

    public ReportDirectDBWriter setNfcProjectServerId(String nfcProjectServerId) {
        insert.bindString(nfcProjectServerIdIdx, nfcProjectServerId);
        return this;
    }

    public ReportDirectDBWriter setNfcReportTextServerId(String nfcReportTextServerId) {
        insert.bindString(nfcReportTextServerIdIdx, nfcReportTextServerId);
        return this;
    }

    public ReportDirectDBWriter setNfcProjectType(ProjectType projectType) {
        insert.bindLong(nfcProjectTypeIdx, (long)projectType.getId());
        return this;
    }

    public ReportDirectDBWriter setIsNFC(boolean isNFC) {
        insert.bindLong(isNFCIdx, isNFC ? (long)1 : (long)0);
        return this;
    }

    public long insert() {
        // Returns the new row id, or -1 if SQLite reports a failure; the bound values stay in
        // place for the next call.
        return insert.executeInsert();
    }

    public void reset() {
        // clearBindings alone would leave every parameter NULL, so each one is then rebound to the
        // value ReportCursor uses as its fallback when reading.
        insert.clearBindings();
        insert.bindString(reportTextServerIdIdx, "");
        // This timestamp is taken when reset() runs, not when insert() runs, so rows inserted
        // later without setDate all get this same time.
        insert.bindLong(dateIdx, System.currentTimeMillis());
        insert.bindString(projectServerIdIdx, "");
        insert.bindString(notesIdx, "");
        insert.bindDouble(latitiudeIdx, 0);
        insert.bindDouble(longitudeIdx, 0);
        insert.bindLong(accuracyIdx, 0);
        insert.bindLong(syncStateIdx, SyncState.DONT_SYNC.getId());
        insert.bindLong(manuallyRecordedIdx, 0);
        insert.bindLong(driverIdIdx, 0);
        insert.bindString(nfcEmployeeServerIdIdx, "");
        insert.bindString(nfcProjectServerIdIdx, "");
        insert.bindString(nfcReportTextServerIdIdx, "");
        insert.bindLong(nfcProjectTypeIdx, ProjectType.BUCHUNGSKATEGORIE.getId());
        insert.bindLong(isNFCIdx, 0);
    }
}
