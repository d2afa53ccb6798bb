/*
 * Holds id, caption, date and report id taken from the current row of an ImageCursor and moves
 * them through a Parcel. getParcelableInstance returns the object itself, and edit starts an
 * update for the same id.
 */
package de.bradetor.mobil.zeit.data.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A detached copy of one image row that can be passed on through a Parcel.
 */
public class ImageParcelable implements Image, Parcelable {

    public static final Parcelable.Creator<ImageParcelable> CREATOR = new Parcelable.Creator<ImageParcelable>() {
        @Override
        public ImageParcelable createFromParcel(Parcel source) { return new ImageParcelable(source); }

        @Override
        public ImageParcelable[] newArray(int size) { return new ImageParcelable[size]; }
    };

    private long id;
    private String caption;
    private Date date;
    private long reportId;

    protected ImageParcelable(ImageCursor cursor) {
        // A closed cursor, or one before the first or after the last row, has no current row, so
        // construction fails at once.
        if (cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst()) {
            throw new IllegalArgumentException("Cursor is not at a valid position");
        }
        id = cursor.getId();
        caption = cursor.getCaption();
        date = cursor.getDate();
        reportId = cursor.getReportId();
    }

    private ImageParcelable(Parcel source) {
        id = source.readLong();
        caption = source.readString();
        // The date travels as its millisecond value and comes back as a new Date equal to it.
        date = new Date(source.readLong());
        reportId = source.readLong();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: id, caption, date millis, report id.
        dest.writeLong(id);
        dest.writeString(caption);
        dest.writeLong(date.getTime());
        dest.writeLong(reportId);
    }

    @Override
    public long getId() { return id; }
    @Override
    public String getCaption() { return caption; }
    @Override
    public Date getDate() { return date; }
    @Override
    public long getReportId() { return reportId; }

    @Override
    public ImageParcelable getParcelableInstance() { return this; }
    @Override
    public ImageEditor edit() { return ImageEditor.update(id); }
}
