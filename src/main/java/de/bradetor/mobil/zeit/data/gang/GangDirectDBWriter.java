/*
 * Inserts gang rows straight into the gangs table through one compiled statement, bypassing the
 * content provider, so no change notification is sent. Callers bind a title, insert, and close
 * when done.
 */
package de.bradetor.mobil.zeit.data.gang;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class GangDirectDBWriter {

    private static final String INSERT = "INSERT INTO gangs (title) VALUES( ? );";

    private static final int titleIdx = 1;

    SQLiteStatement insert;

    public GangDirectDBWriter(SQLiteDatabase db) {
        insert = db.compileStatement(INSERT);
    }

    public GangDirectDBWriter setTitle(String val) {
        insert.bindString(titleIdx, val);
        return this;
    }

    public long insert() {
        // Bindings persist after execution, so calling insert twice repeats the same title unless
        // reset or setTitle runs in between.
        return insert.executeInsert();
    }

    public void reset() {
        insert.clearBindings();
        insert.bindString(titleIdx, "");
    }

    /**
     * Releases the compiled statement. The writer must not be used afterwards.
     */
    public void close() {
        insert.close();
    }

}
