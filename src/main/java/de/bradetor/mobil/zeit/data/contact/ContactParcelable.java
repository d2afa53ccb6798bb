/*
 * Detached copy of one contact row that can be passed between components in a Parcel. One
 * constructor copies every field from a ContactCursor's current row, and another reads a Parcel
 * written by writeToParcel. The contact type travels as its int id. It is equal to any Contact
 * with the same id and edits the stored row through ContactEditor.
 */
package de.bradetor.mobil.zeit.data.contact;

import android.os.Parcel;
import android.os.Parcelable;

import de.bradetor.mobil.zeit.data.enums.ContactType;

public class ContactParcelable implements Contact, Parcelable {
    public static final Creator<ContactParcelable> CREATOR = new Creator<ContactParcelable>() {
        @Override
        public ContactParcelable createFromParcel(Parcel source) {
            return new ContactParcelable(source);
        }

        @Override
        public ContactParcelable[] newArray(int size) {
            return new ContactParcelable[size];
        }
    };
    private long id;

    private String projectServerId;

    private String name;

    private ContactType type;

    private String addressStreet;

    private String addressZip;

    private String addressCity;

    private double addressLongitude;

    private double addressLatitude;

    private int addressRadius;

    /**
     * Rejects a closed cursor, or one before the first or after the last row, where there is no
     * current row to copy.
     */
    protected ContactParcelable(ContactCursor cursor) {
        if (cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst()) {
            throw new IllegalArgumentException("Cursor is not at a valid position");
        }

        id = cursor.getId();
        projectServerId = cursor.getProjectServerId();
        name = cursor.getName();
        type = cursor.getType();
        addressStreet = cursor.getAddressStreet();
        addressZip = cursor.getAddressZip();
        addressCity = cursor.getAddressCity();
        addressLongitude = cursor.getAddressLongitude();
        addressLatitude = cursor.getAddressLatitude();
        addressRadius = cursor.getAddressRadius();
    }

    /**
     * Field order must mirror writeToParcel exactly: long, two strings, int type id, three
     * strings, two doubles, int. A mismatch shifts every later value.
     */
    private ContactParcelable(Parcel source) {
        id = source.readLong();
        projectServerId = source.readString();
        name = source.readString();
        // getById maps the stored int back to the enum, the inverse of type.getId() in
        // writeToParcel.
        type = ContactType.getById(source.readInt());
        addressStreet = source.readString();
        addressZip = source.readString();
        addressCity = source.readString();
        addressLongitude = source.readDouble();
        addressLatitude = source.readDouble();
        addressRadius = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read at the same position in the Parcel
        // constructor.
        dest.writeLong(id);
        dest.writeString(projectServerId);
        dest.writeString(name);
        dest.writeInt(type.getId());
        dest.writeString(addressStreet);
        dest.writeString(addressZip);
        dest.writeString(addressCity);
        dest.writeDouble(addressLongitude);
        dest.writeDouble(addressLatitude);
        dest.writeInt(addressRadius);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getProjectServerId() {
        return projectServerId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ContactType getType() {
        return type;
    }

    @Override
    public String getAddressStreet() {
        return addressStreet;
    }

    @Override
    public String getAddressZip() {
        return addressZip;
    }

    @Override
    public String getAddressCity() {
        return addressCity;
    }

    @Override
    public double getAddressLongitude() {
        return addressLongitude;
    }

    @Override
    public double getAddressLatitude() {
        return addressLatitude;
    }

    @Override
    public int getAddressRadius() {
        return addressRadius;
    }

    @Override
    public ContactEditor edit() {
        // Only the id is carried over, so changes made through the editor do not update the fields
        // of this copy.
        return ContactEditor.update(getId());
    }

    @Override
    public int hashCode() {
        // The id is cut to its low 32 bits. Ids that differ only above bit 31 share a hash, but
        // equals still tells them apart.
        return (int) getId();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if( ! (o instanceof Contact)) return false;
        if(getId() != ((Contact) o).getId()) return false;
        return true;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public ContactParcelable getParcelableInstance() {
        return this;
    }
}
