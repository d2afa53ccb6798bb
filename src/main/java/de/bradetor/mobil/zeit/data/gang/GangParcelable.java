/*
 * Holds a copy of one gang row so it can outlive the cursor and be passed between Android
 * components as a Parcelable. It is built from a positioned GangCursor or restored through
 * CREATOR, and its id-based equality matches GangCursor.
 */
package de.bradetor.mobil.zeit.data.gang;

import android.os.Parcel;
import android.os.Parcelable;

public class GangParcelable implements Gang, Parcelable {

    public static final Parcelable.Creator<GangParcelable> CREATOR = new Parcelable.Creator<GangParcelable>() {

        @Override
        public GangParcelable createFromParcel(Parcel source) {
            return new GangParcelable(source);
        }

        @Override
        public GangParcelable[] newArray(int size) {
            return new GangParcelable[size];
        }
    };

    private long id;
    private String title;

    protected GangParcelable(GangCursor cursor) {
        // Rejects a closed cursor or one that is not on a row before copying any column.
        if (cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst()) {
            throw new IllegalArgumentException("Cursor is not at a valid position");
        }

        this.id = cursor.getId();
        this.title = cursor.getTitle();
    }

    /**
     * Must read the fields in the exact order writeToParcel writes them: the long id first, then
     * the title.
     */
    private GangParcelable(Parcel source) {
        this.id = source.readLong();
        this.title = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public GangParcelable getParcelableInstance() {
        // Already parcelable, so it returns itself rather than a copy.
        return this;
    }

    @Override
    public GangEditor edit() {
        return GangEditor.update(getId());
    }

    @Override
    public int hashCode() {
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

        return !(getId() != ((Gang) o).getId());

    }
}
