/*
 * Wraps a Cursor so each row reads as an Image. Each getter looks up its column index on first
 * access and caches it for the rest of the cursor's life. Editing, equality and hashing all go
 * through the row id.
 */
package de.bradetor.mobil.zeit.data.image;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;

import java.util.Date;

public class ImageCursor extends SafeCursor implements Image {

    // -2 marks a column index that has not been looked up yet
    private int idIdx         = -2;
    private int captionIdx    = -2;
    private int dateIdx       = -2;
    private int reportIdIdx   = -2;

    public ImageCursor(final Cursor cursor) { super(cursor); }

    @Override
    public long getId() {
        // The column name is looked up only once; later calls on any row reuse the cached index.
        if (idIdx == -2) { idIdx = getColumnIndex(ImageQuery.IdColumn); }
        return getLong(idIdx, 0L);
    }

    @Override
    public String getCaption() {
        if (captionIdx == -2) { captionIdx = getColumnIndex(ImageQuery.CaptionColumn); }
        return getString(captionIdx, "");
    }

    @Override
    public Date getDate() {
        if (dateIdx == -2) { dateIdx = getColumnIndex(ImageQuery.DateColumn); }
        // Dates are stored as epoch milliseconds, and the current time is passed as the fallback
        // value.
        return new Date(getLong(dateIdx, System.currentTimeMillis()));
    }

    @Override
    public long getReportId() {
        if (reportIdIdx == -2) { reportIdIdx = getColumnIndex(ImageQuery.ReportIdColumn); }
        return getLong(reportIdIdx, 0L);
    }

    @Override
    public ImageParcelable getParcelableInstance() { return new ImageParcelable(this); }
    @Override
    public ImageEditor edit() { return ImageEditor.update(this.getId()); }

    @Override
    public int hashCode() { return (int) this.getId(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof Image)) { return false; }
        if (this.getId() != ((Image) o).getId()) { return false; }
        return true;
    }
}
