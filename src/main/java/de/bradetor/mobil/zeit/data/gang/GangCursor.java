/*
 * Reads gang columns from the current row of a wrapped cursor, looking up each column index once
 * and caching it. getParcelableInstance copies the row into a GangParcelable, and equality goes by
 * id across every Gang implementation.
 */
package de.bradetor.mobil.zeit.data.gang;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;

public class GangCursor extends SafeCursor implements Gang {

    /**
     * -2 means "not yet looked up", which is distinct from the -1 that Cursor.getColumnIndex
     * returns for a missing column.
     */
    private int idIdx = -2;
    private int titleIdx = -2;

    public GangCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        if (idIdx == -2) {
            idIdx = getColumnIndex(GangQuery.IdColumn);
        }

        return getLong(idIdx, 0);
    }

    @Override
    public String getTitle() {
        if (titleIdx == -2) {
            titleIdx = getColumnIndex(GangQuery.TitleColumn);
        }

        return getString(titleIdx, "");
    }

    @Override
    public GangParcelable getParcelableInstance() {
        return new GangParcelable(this);
    }

    @Override
    public GangEditor edit() {
        return GangEditor.update(getId());
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the id; equal ids still give equal hashes.
        return (int) getId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Gang)) {
            return false;
        }

        // Same as getId() == other.getId(), so a cursor row and a GangParcelable with the same id
        // compare equal.
        return !(getId() != ((Gang) o).getId());

    }
}
