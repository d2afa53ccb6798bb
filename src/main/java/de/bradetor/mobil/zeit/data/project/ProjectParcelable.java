/*
 * Holds a copy of one project row, read from a ProjectCursor at its current position, so the
 * project stays usable after the cursor moves or closes. The copy can also be passed through an
 * Android Parcel. writeToParcel and the private Parcel constructor must write and read the same
 * fields in the same order: the type as its id, dates as millisecond times and the flag as 0 or 1.
 * Identity is the row id alone, and equals, hashCode and edit use nothing else.
 */
package de.bradetor.mobil.zeit.data.project;

import android.os.Parcel;
import android.os.Parcelable;

import de.bradetor.mobil.zeit.data.enums.ProjectType;

import java.util.Date;

public class ProjectParcelable implements Project, Parcelable {

    /**
     * Row id; equality, hashing and edit rely on it alone.
     */
    private long id;
    private String serverId;
    private String refType;
    private String title;
    private ProjectType type;
    private String number;
    private String state;
    private String projectNumber;

    private String addressName;
    private String addressStreet;
    private String addressZip;
    private String addressCity;

    private double addressLongitude;
    private double addressLatitude;
    private int addressRadius;

    /**
     * Precomputed sine and cosine values, copied from the same columns the distance order reads.
     */
    private double addressLongSin;
    private double addressLongCos;
    private double addressLatSin;
    private double addressLatCos;

    /**
     * Both dates must be non-null before writeToParcel runs, since it calls getTime on them.
     */
    private Date lastModified;
    private Date lastUsed;
    private boolean isPermanent;

    /**
     * Copies only the row the cursor is on and does not move the cursor. A closed cursor, or one
     * before the first or after the last row, throws IllegalArgumentException before any field is
     * read.
     */
    protected ProjectParcelable(ProjectCursor projectCursor) {
        if (projectCursor.isClosed() || projectCursor.isAfterLast() || projectCursor.isBeforeFirst())
            throw new IllegalArgumentException("Cursor is not at a valid position");

        this.id = projectCursor.getId();
        this.serverId = projectCursor.getServerId();
        this.refType = projectCursor.getRefType();
        this.title = projectCursor.getTitle();
        this.type = projectCursor.getType();
        this.number = projectCursor.getNumber();
        this.state = projectCursor.getState();
        this.projectNumber = projectCursor.getProjectNumber();
        this.addressName = projectCursor.getAddressName();
        this.addressStreet = projectCursor.getAddressStreet();
        this.addressZip = projectCursor.getAddressZip();
        this.addressCity = projectCursor.getAddressCity();
        this.addressLongitude = projectCursor.getAddressLongitude();
        this.addressLatitude = projectCursor.getAddressLatitude();
        this.addressRadius = projectCursor.getAddressRadius();
        this.addressLongSin = projectCursor.getAddressLongSin();
        this.addressLongCos = projectCursor.getAddressLongCos();
        this.addressLatSin = projectCursor.getAddressLatSin();
        this.addressLatCos = projectCursor.getAddressLatCos();
        this.lastModified = projectCursor.getLastModified();
        this.lastUsed = projectCursor.getLastUsed();
        this.isPermanent = projectCursor.isPermanent();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * one on only one side shifts every later value into the wrong field.
     */
    private ProjectParcelable(Parcel in) {
        this.id = in.readLong();
        this.serverId = in.readString();
        this.refType = in.readString();
        this.title = in.readString();
        // The type travels as its id and is looked up again with ProjectType.getById.
        this.type = ProjectType.getById(in.readInt());
        this.number = in.readString();
        this.state = in.readString();
        this.projectNumber = in.readString();
        this.addressName = in.readString();
        this.addressStreet = in.readString();
        this.addressZip = in.readString();
        this.addressCity = in.readString();
        this.addressLongitude = in.readDouble();
        this.addressLatitude = in.readDouble();
        this.addressRadius = in.readInt();
        this.addressLongSin = in.readDouble();
        this.addressLongCos = in.readDouble();
        this.addressLatSin = in.readDouble();
        this.addressLatCos = in.readDouble();
        // Dates are rebuilt from millisecond times, so after unparceling they are never null.
        this.lastModified = new Date(in.readLong());
        this.lastUsed = new Date(in.readLong());
        // Only 1 reads as true.
        this.isPermanent = in.readInt() == 1;
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel; it delegates to the private
     * constructor.
     */
    public static final Parcelable.Creator<ProjectParcelable> CREATOR = new Parcelable.Creator<ProjectParcelable>() {
        public ProjectParcelable createFromParcel(Parcel in) {
            return new ProjectParcelable(in);
        }

        public ProjectParcelable[] newArray(int size) {
            return new ProjectParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.serverId);
        out.writeString(this.refType);
        out.writeString(this.title);
        // A null type throws a NullPointerException here, since its id is read.
        out.writeInt(this.type.getId());
        out.writeString(this.number);
        out.writeString(this.state);
        out.writeString(this.projectNumber);
        out.writeString(this.addressName);
        out.writeString(this.addressStreet);
        out.writeString(this.addressZip);
        out.writeString(this.addressCity);
        out.writeDouble(this.addressLongitude);
        out.writeDouble(this.addressLatitude);
        out.writeInt(this.addressRadius);
        out.writeDouble(this.addressLongSin);
        out.writeDouble(this.addressLongCos);
        out.writeDouble(this.addressLatSin);
        out.writeDouble(this.addressLatCos);
        // Stored as epoch milliseconds; the reading side wraps them in new Date objects.
        out.writeLong(this.lastModified.getTime());
        out.writeLong(this.lastUsed.getTime());
        out.writeInt(this.isPermanent ? 1 : 0);
    }

    /**
     * Returns this same object, not a copy.
     */
    public ProjectParcelable getParcelableInstance() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public long getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * {@inheritDoc}
     */
    public String getRefType() {
        return refType;
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle() {
        return title;
    }

    /**
     * {@inheritDoc}
     */
    public ProjectType getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    public String getNumber() {
        return number;
    }

    /**
     * {@inheritDoc}
     */
    public String getState() {
        return state;
    }

    /**
     * {@inheritDoc}
     */
    public String getProjectNumber() {
        return projectNumber;
    }

    /**
     * {@inheritDoc}
     */
    public String getAddressName() {
        return addressName;
    }

    /**
     * {@inheritDoc}
     */
    public String getAddressStreet() {
        return addressStreet;
    }

    /**
     * {@inheritDoc}
     */
    public String getAddressZip() {
        return addressZip;
    }

    /**
     * {@inheritDoc}
     */
    public String getAddressCity() {
        return addressCity;
    }

    /**
     * {@inheritDoc}
     */
    public double getAddressLongitude() {
        return addressLongitude;
    }

    /**
     * {@inheritDoc}
     */
    public double getAddressLatitude() {
        return addressLatitude;
    }

    /**
     * {@inheritDoc}
     */
    public int getAddressRadius() {
        return addressRadius;
    }

    /**
     * {@inheritDoc}
     */
    public double getAddressLongSin() {
        return addressLongSin;
    }

    /**
     * {@inheritDoc}
     */
    public double getAddressLongCos() {
        return addressLongCos;
    }

    /**
     * {@inheritDoc}
     */
    public double getAddressLatSin() {
        return addressLatSin;
    }

    /**
     * {@inheritDoc}
     */
    public double getAddressLatCos() {
        return addressLatCos;
    }

    /**
     * {@inheritDoc}
     */
    public Date getLastModified() {
        return lastModified;
    }

    /**
     * {@inheritDoc}
     */
    public Date getLastUsed() {
        return lastUsed;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPermanent() {
        return isPermanent;
    }

    /**
     * {@inheritDoc}
     */
    public ProjectEditor edit() {
        // Starts an update keyed only by the id; the values held in this copy are not handed to
        // the editor.
        return ProjectEditor.update(this.getId());
    }

    @Override
    public int hashCode() {
        // Casting the long id to int keeps the low 32 bits, so ids equal in those bits share a
        // hash. This is allowed because equal ids always give equal hashes.
        return (int) this.getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Accepts any Project implementation, so this copy equals any other Project with the same
        // id even when the other fields differ.
        if (!(o instanceof Project)) {
            return false;
        }
        final Project other = (Project) o;
        return this.getId() == other.getId();
    }

    @Override
    public int describeContents() {
        // Returning 0 states that the parcel holds no file descriptors.
        return 0;
    }
}
