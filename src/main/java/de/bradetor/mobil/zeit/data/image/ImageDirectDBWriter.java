/*
 * Inserts image rows straight into the images table through one precompiled statement: set the
 * fields, call insert, then call reset before the next row.
 */
package de.bradetor.mobil.zeit.data.image;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class ImageDirectDBWriter {

    SQLiteStatement insert;

    public ImageDirectDBWriter(SQLiteDatabase db) { insert = db.compileStatement("INSERT INTO images (caption, date, reportId) VALUES( ?, ?, ? );"); }

    /**
     * Placeholder positions are 1-based and follow the column order in the INSERT text.
     */
    private static final int captionIdx    = 1;
    private static final int dateIdx       = 2;
    private static final int reportIdIdx   = 3;

    public ImageDirectDBWriter setCaption(String caption) {
        insert.bindString(captionIdx, caption);
        return this;
    }

    public ImageDirectDBWriter setDate(Date date) {
        insert.bindLong(dateIdx, date.getTime());
        return this;
    }

    public ImageDirectDBWriter setReportId(long reportId) {
        insert.bindLong(reportIdIdx, reportId);
        return this;
    }

    public long insert() { return insert.executeInsert(); }

    /**
     * Bindings stay on the statement after an insert, so this clears them and immediately rebinds
     * defaults. Without it, a field that is not set again would carry the previous row's value.
     */
    public void reset() {
        insert.clearBindings();
        insert.bindString(captionIdx, "");
        insert.bindLong(dateIdx, System.currentTimeMillis());
        insert.bindLong(reportIdIdx, 0L);
    }
}
