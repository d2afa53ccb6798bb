/*
 * Serves contact requests by dispatching on which content URI matched: CONTACTS for the whole
 * table and CONTACT for one row by id. Writes on the contacts table notify observers of CONTACTS.
 * Cursors are registered on that same URI, so a contact change reaches them. Any other URI is
 * passed on to the URIHandler base class.
 */
package de.bradetor.mobil.zeit.data.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class ContactHandler extends URIHandler<ContentUri> {
    @Override
    public Uri insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();

        switch(contentUri.ID) {
            case CONTACTS: {
                // db.insert returns the new row id, and the returned URI addresses that row
                // through CONTACT.
                long id = db.insert("contacts", null, values);

                notify(ContentUri.CONTACTS);

                return ContentUri.CONTACT.getUri(id);
            }

            default: return super.insert(values);
        }
    }

    @Override
    public int bulkInsert(ContentValues[] values) {
        SQLiteDatabase db = getWritableDatabase();

        switch(contentUri.ID) {
            case CONTACTS: {
                int inserted = 0;

                // All rows go in one transaction. Rows SQLite rejects with -1 are skipped and not
                // counted, and the rest commit together. For example, 5 rows with one rejected
                // return 4.
                try {
                    db.beginTransaction();

                    for(ContentValues row : values) {
                        if(db.insert("contacts", null, row) != -1) {
                            inserted++;
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    // endTransaction in finally commits only if setTransactionSuccessful ran. If
                    // an exception escapes the loop, every insert is rolled back.
                    db.endTransaction();
                }

                // Notifies once for the whole batch, and not at all if nothing was inserted.
                if(inserted > 0) {
                    notify(ContentUri.CONTACTS);
                }

                return inserted;
            }

            default: return super.bulkInsert(values);
        }
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();

        switch(contentUri.ID) {
            case CONTACTS: {
                Cursor cursor = db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);

                return withNotifyURI(cursor, ContentUri.CONTACTS);
            }

            case CONTACT: {
                // Selection, arguments and sort order are not used for a single contact; the row
                // is found by its _id column through the base helper.
                Cursor cursor = queryById("contacts", "_id", projection);

                // Registered on CONTACTS rather than the row URI, because writes here notify only
                // CONTACTS.
                return withNotifyURI(cursor, ContentUri.CONTACTS);
            }

            default: return super.query(projection, selection, selectionArgs, sortOrder);
        }
    }

    @Override
    public int update(String selection, String[] selectionArgs, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();

        switch(contentUri.ID) {
            case CONTACTS: {
                int result = db.update("contacts", values, selection, selectionArgs);

                if(result > 0) {
                    notify(ContentUri.CONTACTS);
                }

                return result;
            }

            case CONTACT: {
                return updateById("contacts", "_id", values, ContentUri.CONTACTS);
            }

            default: return super.update(selection, selectionArgs, values);
        }
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();

        switch(contentUri.ID) {
            case CONTACTS: {
                int result = db.delete("contacts", selection, selectionArgs);

                if(result > 0) {
                    notify(ContentUri.CONTACTS);
                }

                return result;
            }

            case CONTACT: {
                return deleteById("contacts", "_id", ContentUri.CONTACTS);
            }

            default: return super.delete(selection, selectionArgs);
        }
    }
}
