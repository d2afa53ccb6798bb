/*
 * Presents the current row of a comchannels query as a ComChannel, so one object reads whichever
 * row the cursor is on. Each getter looks up its column index once, caches it in a field, and
 * passes SafeCursor a default value. Equality and hashing go by row id, so they change as the
 * cursor moves.
 */
package de.bradetor.mobil.zeit.data.comchannel;

import android.database.Cursor;
import android.provider.BaseColumns;

import de.velvorio.ms.util.microwave.rt.SafeCursor;
import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;

public class ComChannelCursor extends SafeCursor implements ComChannel {

    /**
     * -2 means not yet looked up; getColumnIndex returns -1 for an absent column, so even a
     * missing column is looked up only once.
     */
    private int idIdx = -2;
    private int dataIdx = -2;
    private int descpIdx = -2;
    private int contactIdIdx = -2;
    private int typeIdx = -2;
    private int categoryIdx = -2;

    public ComChannelCursor(final Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        if (idIdx == -2) {
            idIdx = getColumnIndex(BaseColumns._ID);
        }
        return getLong(idIdx, 0);
    }

    @Override
    public String getData() {
        if (dataIdx == -2) {
            dataIdx = getColumnIndex("data");
        }
        return getString(dataIdx, "");
    }

    @Override
    public String getDescp() {
        if (descpIdx == -2) {
            descpIdx = getColumnIndex("descp");
        }
        return getString(descpIdx, "");
    }

    @Override
    public long getContactId() {
        if (contactIdIdx == -2) {
            contactIdIdx = getColumnIndex("contactId");
        }
        return getLong(contactIdIdx, 0);
    }

    @Override
    public ComChannelType getType() {
        if (typeIdx == -2) {
            typeIdx = getColumnIndex("type");
        }
        // The stored id maps back through getById; PHONE's id is the default, the same one
        // ComChannelDirectDBWriter.reset binds.
        return ComChannelType.getById(getInt(typeIdx, ComChannelType.PHONE.getId()));
    }

    @Override
    public ComChannelCategory getCategory() {
        if (categoryIdx == -2) {
            categoryIdx = getColumnIndex("category");
        }
        // Defaults to OTHER, matching the writer's reset default.
        return ComChannelCategory.getById(getInt(categoryIdx, ComChannelCategory.OTHER.getId()));
    }

    @Override
    public ComChannelParcelable getParcelableInstance() {
        return new ComChannelParcelable(this);
    }

    @Override
    public ComChannelEditor edit() {
        // Editor for the current row's id only, not for the whole cursor.
        return ComChannelEditor.update(getId());
    }

    @Override
    public int hashCode() {
        // Narrows the long id to int, e.g. 2^32 + 5 hashes to 5; equal ids still give equal
        // hashes.
        return (int) getId();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComChannel)) {
            return false;
        }
        // Any ComChannel with the same id is equal, whatever its other fields or class.
        return getId() == ((ComChannel) o).getId();
    }
}
