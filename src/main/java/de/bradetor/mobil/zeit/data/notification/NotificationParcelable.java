/*
 * Holds a detached, in-memory copy of one notification row, so it can be kept after its cursor
 * closes and passed between components in a Parcel. Values come either from a cursor positioned on
 * a row or from a Parcel that writeToParcel filled. Both paths read the fields in the same fixed
 * order. Identity is the row id alone, so the object compares equal to any Notification with the
 * same id. Editing goes back to the database through NotificationEditor.update.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.os.Parcel;
import android.os.Parcelable;

import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public class NotificationParcelable implements Notification, Parcelable {

    public static final Creator<NotificationParcelable> CREATOR = new Creator<NotificationParcelable>() {

        @Override
        public NotificationParcelable createFromParcel(Parcel source) {
            return new NotificationParcelable(source);
        }

        @Override
        public NotificationParcelable[] newArray(int size) {
            return new NotificationParcelable[size];
        }

    };

    private long id;
    private String reportTextServerId;
    private String reportTextTitle;
    private ReportType reportTextType;
    private boolean locationBased;
    private String projectServerId;
    private String projectTitle;
    private String projectAddressName;
    private String projectAddressStreet;
    private String projectAddressCity;
    private double latitude;
    private double longitude;
    private String customAddressDisplay;
    private boolean timeBased;
    private Date begin;
    private Date end;

    /**
     * The cursor must be open and on a row, not before the first or after the last. Otherwise this
     * throws IllegalArgumentException. Only the current row is copied.
     */
    protected NotificationParcelable(NotificationCursor source) {
        if (source.isClosed() || source.isAfterLast() || source.isBeforeFirst()) {
            throw new IllegalArgumentException("Cursor is not at a valid position");
        }

        this.id = source.getId();

        this.reportTextServerId = source.getReportTextServerId();
        this.reportTextTitle = source.getReportTextTitle();
        this.reportTextType = source.getReportTextType();

        this.locationBased = source.isLocationBased();

        this.projectServerId = source.getProjectServerId();
        this.projectTitle = source.getProjectTitle();
        this.projectAddressName = source.getProjectAddressName();
        this.projectAddressStreet = source.getProjectAddressStreet();
        this.projectAddressCity = source.getProjectAddressCity();

        this.latitude = source.getLatitude();
        this.longitude = source.getLongitude();
        this.customAddressDisplay = source.getCustomAddressDisplay();

        this.timeBased = source.isTimeBased();

        this.begin = source.getBegin();
        this.end = source.getEnd();
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them. Adding a field means
     * changing both places in step.
     */
    private NotificationParcelable(Parcel in) {
        this.id = in.readLong();

        this.reportTextServerId = in.readString();
        this.reportTextTitle = in.readString();
        // The enum is carried as its numeric id, which ReportType.getById maps back.
        this.reportTextType = ReportType.getById(in.readInt());

        this.locationBased = in.readInt() == 1;

        this.projectServerId = in.readString();
        this.projectTitle = in.readString();
        this.projectAddressName = in.readString();
        this.projectAddressStreet = in.readString();
        this.projectAddressCity = in.readString();

        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.customAddressDisplay = in.readString();

        this.timeBased = in.readInt() == 1;

        // Both times are carried as epoch milliseconds.
        this.begin = new Date(in.readLong());
        this.end = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.reportTextServerId);
        dest.writeString(this.reportTextTitle);
        dest.writeInt(this.reportTextType.getId());
        // Booleans are written as 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(this.locationBased ? 1 : 0);
        dest.writeString(this.projectServerId);
        dest.writeString(this.projectTitle);
        dest.writeString(this.projectAddressName);
        dest.writeString(this.projectAddressStreet);
        dest.writeString(this.projectAddressCity);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.customAddressDisplay);
        dest.writeInt(this.timeBased ? 1 : 0);
        dest.writeLong(begin.getTime());
        dest.writeLong(end.getTime());
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getReportTextServerId() {
        return reportTextServerId;
    }

    @Override
    public String getReportTextTitle() {
        return reportTextTitle;
    }

    @Override
    public ReportType getReportTextType() {
        return reportTextType;
    }

    @Override
    public boolean isLocationBased() {
        return locationBased;
    }

    @Override
    public String getProjectServerId() {
        return projectServerId;
    }

    @Override
    public String getProjectTitle() {
        return projectTitle;
    }

    @Override
    public String getProjectAddressName() {
        return projectAddressName;
    }

    @Override
    public String getProjectAddressStreet() {
        return projectAddressStreet;
    }

    @Override
    public String getProjectAddressCity() {
        return projectAddressCity;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getCustomAddressDisplay() {
        return customAddressDisplay;
    }

    @Override
    public boolean isTimeBased() {
        return timeBased;
    }

    @Override
    public Date getBegin() {
        return begin;
    }

    @Override
    public Date getEnd() {
        return end;
    }

    @Override
    public NotificationEditor edit() {
        // The editor is bound to this row id. Changes made through it do not change this copy.
        return NotificationEditor.update(getId());
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the id. This is consistent with equals, because equal
        // ids always give equal hashes.
        return (int) getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Any Notification implementation with the same id counts as equal, not just other
        // parcelables.
        if (!(obj instanceof Notification)) return false;

        Notification compare = (Notification) obj;
        return getId() == compare.getId();
    }

    @Override
    public NotificationParcelable getParcelableInstance() {
        // This object already is the parcelable form, so it returns itself.
        return this;
    }

}
