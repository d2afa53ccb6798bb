/*
 * Reads rows of the notifications table through the Notification interface, looking up each column
 * index once per cursor and returning a fallback value via SafeCursor. The id decides hashCode and
 * equals, so a cursor row compares equal to any other Notification with the same id.
 * getParcelableInstance and edit turn the current row into a parcelable or into an update editor.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;
import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public class NotificationCursor extends SafeCursor implements Notification {

    /**
     * -2 marks an index not looked up yet; getColumnIndex returns -1 for a missing column, so a
     * missing column is also looked up only once.
     */
    private int idIdx=-2;
    private int reportTextServerIdIdx=-2;
    private int reportTextTitleIdx=-2;
    private int reportTextTypeIdx=-2;
    private int locationBasedIdx=-2;
    private int projectServerIdIdx=-2;
    private int projectTitleIdx=-2;
    private int projectAddressNameIdx=-2;
    private int projectAddressStreetIdx=-2;
    private int projectAddressCityIdx=-2;
    private int latitudeIdx=-2;
    private int longitudeIdx=-2;
    private int customAddressDisplayIdx=-2;
    private int timeBasedIdx=-2;
    private int beginIdx =-2;
    private int endIdx =-2;

    /**
     * Column indexes are cached per instance; they stay valid while moving between rows because
     * every row has the same columns.
     */
    public NotificationCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        if(idIdx==-2) {
            idIdx=getColumnIndex("_id");
        }
        // The 0L fallback is handed to SafeCursor for this column.
        return getLong(idIdx, 0L);
    }

    @Override
    public String getReportTextServerId() {
        if(reportTextServerIdIdx==-2) {
            reportTextServerIdIdx=getColumnIndex("reportTextServerId");
        }
        return getString(reportTextServerIdIdx, "");
    }

    @Override
    public String getReportTextTitle() {
        if(reportTextTitleIdx==-2) {
            reportTextTitleIdx=getColumnIndex("reportTextTitle");
        }
        return getString(reportTextTitleIdx, "");
    }

    @Override
    public ReportType getReportTextType() {
        if(reportTextTypeIdx==-2) {
            reportTextTypeIdx=getColumnIndex("reportTextType");
        }
        // The stored integer is mapped through ReportType.getById, with START's id as the
        // fallback.
        return ReportType.getById(getInt(reportTextTypeIdx, ReportType.START.getId()));
    }

    @Override
    public boolean isLocationBased() {
        if(locationBasedIdx==-2) {
            locationBasedIdx=getColumnIndex("locationBased");
        }
        // Booleans come from SafeCursor.getBoolean with false as the fallback, so a reminder
        // counts as not location-based by default.
        return getBoolean(locationBasedIdx, false);
    }

    @Override
    public String getProjectServerId() {
        if(projectServerIdIdx==-2) {
            projectServerIdIdx=getColumnIndex("projectServerId");
        }
        return getString(projectServerIdIdx, "");
    }

    @Override
    public String getProjectTitle() {
        if(projectTitleIdx==-2) {
            projectTitleIdx=getColumnIndex("projectTitle");
        }
        return getString(projectTitleIdx, "");
    }

    @Override
    public String getProjectAddressName() {
        if(projectAddressNameIdx==-2) {
            projectAddressNameIdx=getColumnIndex("projectAddressName");
        }
        return getString(projectAddressNameIdx, "");
    }

    @Override
    public String getProjectAddressStreet() {
        if(projectAddressStreetIdx==-2) {
            projectAddressStreetIdx=getColumnIndex("projectAddressStreet");
        }
        return getString(projectAddressStreetIdx, "");
    }

    @Override
    public String getProjectAddressCity() {
        if(projectAddressCityIdx==-2) {
            projectAddressCityIdx=getColumnIndex("projectAddressCity");
        }
        return getString(projectAddressCityIdx, "");
    }

    @Override
    public double getLatitude() {
        if(latitudeIdx==-2) {
            latitudeIdx=getColumnIndex("latitude");
        }
        return getDouble(latitudeIdx, 0.0);
    }

    @Override
    public double getLongitude() {
        if(longitudeIdx==-2) {
            longitudeIdx=getColumnIndex("longitude");
        }
        return getDouble(longitudeIdx, 0.0);
    }

    @Override
    public String getCustomAddressDisplay() {
        if(customAddressDisplayIdx==-2) {
            customAddressDisplayIdx=getColumnIndex("customAddressDisplay");
        }
        return getString(customAddressDisplayIdx, "");
    }

    @Override
    public boolean isTimeBased() {
        if(timeBasedIdx==-2) {
            timeBasedIdx=getColumnIndex("timeBased");
        }
        return getBoolean(timeBasedIdx, false);
    }

    @Override
    public Date getBegin() {
        if(beginIdx ==-2) {
            beginIdx =getColumnIndex("begin");
        }
        // The fallback is the time of this call, so begin and end each take a separate current
        // instant when used.
        return new Date(getLong(beginIdx, System.currentTimeMillis()));
    }

    @Override
    public Date getEnd() {
        if(endIdx ==-2) {
            endIdx =getColumnIndex("end");
        }
        return new Date(getLong(endIdx, System.currentTimeMillis()));
    }

    @Override
    public NotificationParcelable getParcelableInstance() {
        // Wraps the current row; callers such as BaseNotificationService use the result after the
        // cursor is closed.
        return new NotificationParcelable(this);
    }

    @Override
    public NotificationEditor edit() {
        // Builds an update editor keyed by this row's id, so the editor targets the row the cursor
        // points at now.
        return NotificationEditor.update(getId());
    }

    @Override
    public int hashCode() {
        // Casting the long id truncates values above the int range, which only affects hashing,
        // not equality.
        return (int) getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if(!(obj instanceof Notification)) {
            return false;
        }
        // Compares ids only, across any Notification implementation.
        return this.getId() == ((Notification) obj).getId();
    }
}
