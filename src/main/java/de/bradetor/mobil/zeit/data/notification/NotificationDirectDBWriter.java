/*
 * Inserts notification rows straight into SQLite through one precompiled statement whose
 * parameters are bound by fluent setters. Callers bind values, call insert, and may call reset to
 * restore defaults before the next row; close releases the statement.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class NotificationDirectDBWriter {

    /**
     * SQLite parameter positions are 1-based and follow the column order in the INSERT text.
     */
    private final static int reportTextServerIdIdx=1;
    private final static int locationBasedIdx=2;
    private final static int projectServerIdIdx=3;
    private final static int latitudeIdx=4;
    private final static int longitudeIdx=5;
    private final static int customAddressDisplayIdx=6;
    private final static int timeBasedIdx=7;
    private final static int beginIdx =8;
    private final static int endIdx =9;

    /**
     * Bindings persist after executeInsert, so a value not set again carries over to the next row
     * unless reset is called.
     */
    SQLiteStatement insert;

    public NotificationDirectDBWriter(SQLiteDatabase database) {
        insert=database.compileStatement("INSERT INTO notifications (" +
                "reportTextServerId, " +
                "locationBased, " +
                "projectServerId, " +
                "latitude, " +
                "longitude, " +
                "customAddressDisplay, " +
                "timeBased, " +
                "begin, " +
                "end) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ? );");
    }

    public NotificationDirectDBWriter setReportTextServerId(String reportTextServerId) {
        insert.bindString(reportTextServerIdIdx, reportTextServerId);
        return this;
    }

    public NotificationDirectDBWriter setLocationBased(boolean locationBased) {
        // Booleans are stored as 1 or 0.
        insert.bindLong(locationBasedIdx, locationBased?1:0);
        return this;
    }

    public NotificationDirectDBWriter setProjectServerId(String projectServerId) {
        insert.bindString(projectServerIdIdx, projectServerId);
        return this;
    }
    public NotificationDirectDBWriter setLatitude(double latitude) {
        insert.bindDouble(latitudeIdx, latitude);
        return this;
    }

    public NotificationDirectDBWriter setLongitude(double longitude) {
        insert.bindDouble(longitudeIdx, longitude);
        return this;
    }

    public NotificationDirectDBWriter setCustomAddressDisplay(String customAddressDisplay) {
        insert.bindString(customAddressDisplayIdx, customAddressDisplay);
        return this;
    }

    public NotificationDirectDBWriter setTimeBased(boolean timeBased) {
        insert.bindLong(timeBasedIdx, timeBased?1:0);
        return this;
    }

    public NotificationDirectDBWriter setBegin(Date begin) {
        // Dates are stored as milliseconds since the epoch.
        insert.bindLong(beginIdx, begin.getTime());
        return this;
    }

    public NotificationDirectDBWriter setEnd(Date end) {
        insert.bindLong(endIdx, end.getTime());
        return this;
    }

    public long insert() {
        // Returns the new row id, or -1 when SQLite reports an insert failure.
        return insert.executeInsert();
    }

    /**
     * Replaces the NULLs left by clearBindings with defaults: empty strings, zeros and false, and
     * the current time for begin and end.
     */
    public void reset() {
        insert.clearBindings();

        insert.bindString(reportTextServerIdIdx, "");
        insert.bindLong(locationBasedIdx, 0);
        insert.bindString(projectServerIdIdx, "");
        insert.bindDouble(latitudeIdx,0);
        insert.bindDouble(longitudeIdx,0);
        insert.bindString(customAddressDisplayIdx,"");
        insert.bindLong(timeBasedIdx,0);
        insert.bindLong(beginIdx, System.currentTimeMillis());
        insert.bindLong(endIdx, System.currentTimeMillis());
    }

    /**
     * Releases the compiled statement. The writer must not be used afterwards.
     */
    public void close() {
        insert.close();
    }
}
