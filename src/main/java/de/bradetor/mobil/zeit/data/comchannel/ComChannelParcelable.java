/*
 * Holds one communication-channel row as plain fields so it can outlive its cursor and be sent in
 * a Parcel. It is filled either by copying the current row of a ComChannelCursor or by reading a
 * Parcel that writeToParcel produced. Both enum fields are stored as their int ids and mapped back
 * with getById. Equality, hashing and editing all go through the row id alone.
 */
package de.bradetor.mobil.zeit.data.comchannel;

import android.os.Parcel;
import android.os.Parcelable;

import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;

public class ComChannelParcelable implements ComChannel, Parcelable {
    public static final Creator<ComChannelParcelable> CREATOR = new Creator<ComChannelParcelable>() {
        @Override
        public ComChannelParcelable createFromParcel(Parcel source) {
            return new ComChannelParcelable(source);
        }

        @Override
        public ComChannelParcelable[] newArray(int size) {
            return new ComChannelParcelable[size];
        }
    };
    private long id;

    private String data;

    private String descp;

    private long contactId;

    private ComChannelType type;

    private ComChannelCategory category;

    /**
     * Copies the cursor's current row. A closed cursor, or one before the first or after the last
     * row, has no row to read and is rejected.
     */
    protected ComChannelParcelable(ComChannelCursor cursor) {
        if (cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst()) {
            throw new IllegalArgumentException("Cursor is not at a valid position");
        }

        id = cursor.getId();
        data = cursor.getData();
        descp = cursor.getDescp();
        contactId = cursor.getContactId();
        type = cursor.getType();
        category = cursor.getCategory();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: long, string, string, long,
     * int, int. Changing one side without the other shifts every later field.
     */
    private ComChannelParcelable(Parcel source) {
        id = source.readLong();
        data = source.readString();
        descp = source.readString();
        contactId = source.readLong();
        type = ComChannelType.getById(source.readInt());
        category = ComChannelCategory.getById(source.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(data);
        dest.writeString(descp);
        dest.writeLong(contactId);
        dest.writeInt(type.getId());
        dest.writeInt(category.getId());
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public String getDescp() {
        return descp;
    }

    @Override
    public long getContactId() {
        return contactId;
    }

    @Override
    public ComChannelType getType() {
        return type;
    }

    @Override
    public ComChannelCategory getCategory() {
        return category;
    }

    @Override
    public ComChannelEditor edit() {
        // Only the id is handed over, so the editor changes the database row and not the fields of
        // this copy.
        return ComChannelEditor.update(getId());
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of the id, so id 5 hashes to 5; this agrees with equals,
        // which also looks only at the id.
        return (int) getId();
    }

    @Override
    public boolean equals(Object o) {
        // Any ComChannel with the same id is equal, whatever class implements it.
        if(this == o) return true;
        if( ! (o instanceof ComChannel)) return false;
        if(getId() != ((ComChannel) o).getId()) return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ComChannelParcelable getParcelableInstance() {
        return this;
    }
}
