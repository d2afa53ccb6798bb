/*
 * Inserts employee rows straight into SQLite through one precompiled statement, without going
 * through the content resolver, so nothing here sends a change notification. For each row, set the
 * columns, call insert, then call reset before starting the next row.
 */
package de.bradetor.mobil.zeit.data.employee;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class EmployeeDirectDBWriter {

    /**
     * Bindings stay on the statement after executeInsert. Values from the previous row carry over
     * unless they are reset or bound again.
     */
    SQLiteStatement insert;

    public EmployeeDirectDBWriter(SQLiteDatabase db) {
        insert = db.compileStatement("INSERT INTO employees (serverId, personnelNumber, firstname, lastname) VALUES( ?, ?, ?, ? );");
    }

    private static final int serverIdIdx = 1;
    public EmployeeDirectDBWriter setServerId(String serverId) {
        insert.bindString(serverIdIdx, serverId);
        return this;
    }

    private static final int personnelNumberIdx = 2;
    public EmployeeDirectDBWriter setPersonnelNumber(String personnelNumber) {
        insert.bindString(personnelNumberIdx, personnelNumber);
        return this;
    }

    private static final int firstnameIdx = 3;
    public EmployeeDirectDBWriter setFirstname(String firstname) {
        insert.bindString(firstnameIdx, firstname);
        return this;
    }

    private static final int lastnameIdx = 4;
    public EmployeeDirectDBWriter setLastname(String lastname) {
        insert.bindString(lastnameIdx, lastname);
        return this;
    }

    /**
     * Runs the compiled INSERT with the current bindings and returns the row id of the inserted
     * row.
     */
    public long insert() {
        return insert.executeInsert();
    }

    public void reset() {
        insert.clearBindings();

        // Every column defaults to an empty string.
        insert.bindString(serverIdIdx, "");
        insert.bindString(personnelNumberIdx, "");
        insert.bindString(firstnameIdx, "");
        insert.bindString(lastnameIdx, "");
    }
}
