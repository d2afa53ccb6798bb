/*
 * Routes content-provider operations on gang URIs to SQLite. The URIs are the GANGS collection, a
 * single GANG, and GANGS_BY_EMPLOYEE; the last one reads a per-employee source and writes the
 * employees_gangs_mapping table. Writes that change rows notify the GANGS URI, and mapping changes
 * also notify EMPLOYEES because both lists depend on the mapping. Every query registers for GANGS
 * notifications, so one notification refreshes all gang cursors. URIs not handled here fall
 * through to the URIHandler base.
 */
package de.bradetor.mobil.zeit.data.gang;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class GangHandler extends URIHandler<ContentUri> {

    @Override
    public Uri insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();

        switch (contentUri.ID) {
            case GANGS: {
                // The returned URI embeds the row id that SQLiteDatabase.insert gives for the new
                // row.
                long id = db.insert("gangs", null, values);
                notify(ContentUri.GANGS);
                return ContentUri.GANG.getUri(id);
            }

            case GANGS_BY_EMPLOYEE: {
                // The employee id comes from the URI, not from the caller, so
                // GangEditor.addToEmployee only supplies gangId; the caller's ContentValues object
                // is changed by this put.
                values.put("employeeId", getIdFromUri());
                // CONFLICT_IGNORE skips a row that violates a table constraint instead of
                // throwing, so a repeated mapping does not raise an error where the table forbids
                // duplicates.
                db.insertWithOnConflict("employees_gangs_mapping", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notify(ContentUri.GANGS);
                notify(ContentUri.EMPLOYEES);
                // No URI identifies a mapping row, so null is returned.
                return null;
            }

            default: {
                return super.insert(values);
            }
        }
    }

    @Override
    public int bulkInsert(ContentValues[] valuesArray) {
        SQLiteDatabase db = getWritableDatabase();

        switch (contentUri.ID) {
            case GANGS: {
                int result = 0;

                try {
                    // All rows go into one transaction. insertOrThrow throws on the first failing
                    // row, which skips setTransactionSuccessful. endTransaction then rolls back
                    // every row, and the exception propagates without a notification.
                    db.beginTransaction();

                    for (ContentValues values : valuesArray) {
                        db.insertOrThrow("gangs", null, values);
                        result++;
                    }

                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }

                // An empty array returns 0 and sends no notification.
                if (result > 0) {
                    notify(ContentUri.GANGS);
                }

                return result;
            }

            default: {
                return super.bulkInsert(valuesArray);
            }
        }
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();

        switch (contentUri.ID) {
            case GANGS: {
                Cursor cursor = db.query("gangs", projection, selection, selectionArgs, null, null, sortOrder);
                return withNotifyURI(cursor, ContentUri.GANGS);
            }

            case GANGS_BY_EMPLOYEE: {
                // The employee filter is appended to any caller selection, so callers can narrow
                // the list further; selectionArgs only fill the caller's own placeholders.
                Cursor cursor = db.query("gangs_by_employee", projection, extendSelection(selection, "employeeId = " + getIdFromUri()), selectionArgs, null, null, sortOrder);
                return withNotifyURI(cursor, ContentUri.GANGS);
            }

            case GANG: {
                Cursor cursor = queryById("gangs", "_id", projection);
                return withNotifyURI(cursor, ContentUri.GANGS);
            }

            default: {
                return super.query(projection, selection, selectionArgs, sortOrder);
            }
        }
    }

    @Override
    public int update(String selection, String[] selectionArgs, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();

        switch (contentUri.ID) {
            case GANGS: {
                int result = db.update("gangs", values, selection, selectionArgs);

                if (result > 0) {
                    notify(ContentUri.GANGS);
                }

                return result;
            }

            case GANG: {
                return updateById("gangs", "_id", values, ContentUri.GANGS);
            }

            default: {
                return super.update(selection, selectionArgs, values);
            }
        }
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();

        switch (contentUri.ID) {
            case GANGS: {
                // Deleting gangs here notifies only GANGS, not EMPLOYEES.
                int result = db.delete("gangs", selection, selectionArgs);

                if (result > 0) {
                    notify(ContentUri.GANGS);
                }

                return result;
            }

            case GANGS_BY_EMPLOYEE: {
                // The employee condition limits the delete to that employee's mapping rows; rows
                // in the gangs table are untouched.
                int result = db.delete("employees_gangs_mapping", extendSelection(selection, "employeeId = " + getIdFromUri()), selectionArgs);

                if (result > 0) {
                    notify(ContentUri.GANGS);
                    notify(ContentUri.EMPLOYEES);
                }

                return result;
            }

            case GANG: {
                return deleteById("gangs", "_id", ContentUri.GANGS);
            }

            default: {
                return super.delete(selection, selectionArgs);
            }
        }
    }
}
