/*
 * Serves the notification rows behind content URIs. Each call switches on the URI the base class
 * has already resolved into contentUri. Writes go to the "notifications" table, while reads come
 * from "notificationsWithMetaData". Any write that changes rows notifies the NOTIFICATIONS URI.
 * Both read cursors are registered on that same URI, so collection and single-row readers refresh
 * after any change. URIs this class does not handle are passed to the superclass.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class NotificationHandler extends URIHandler<ContentUri> {

    @Override
    public Uri insert(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // The switch needs contentUri to be set for the current request before this method runs.
        // Only the collection URI accepts inserts, because a single-row URI has no id to insert
        // under.
        switch (contentUri.ID) {
            case NOTIFICATIONS: {
                long id = db.insert("notifications", null, values);
                notify(ContentUri.NOTIFICATIONS);
                // The returned URI names the new row by the id that SQLite returned.
                return ContentUri.NOTIFICATION.getUri(id);
            }

            default: {
                return super.insert(values);
            }
        }
    }

    @Override
    public int bulkInsert(ContentValues[] valuesArray) {
        SQLiteDatabase db = getWritableDatabase();
        // Each bulk insert runs in one transaction, so the rows are stored together or not at all.
        switch (contentUri.ID) {
            case NOTIFICATIONS: {
                int inserts = 0;
                try {
                    db.beginTransaction();
                    for (ContentValues values : valuesArray) {
                        if (db.insert("notifications", null, values) == -1) {
                            // Returning here skips setTransactionSuccessful, so the finally block
                            // rolls back every earlier insert of this batch. The 0 result
                            // therefore matches what was stored, and no change notification is
                            // sent.
                            return 0;
                        }
                        inserts++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // Listeners are notified only when rows were actually committed. An empty array
                // commits nothing and returns 0.
                if (inserts > 0) {
                    notify(ContentUri.NOTIFICATIONS);
                }

                return inserts;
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
            case NOTIFICATIONS: {
                // Reads use the view rather than the table. This gives cursors the joined columns
                // that NotificationQuery selects, such as the project and report text fields.
                Cursor result = db.query("notificationsWithMetaData", projection, selection, selectionArgs, null, null,
                        sortOrder);
                return withNotifyURI(result, ContentUri.NOTIFICATIONS);
            }

            case NOTIFICATION: {
                Cursor result = queryById("notificationsWithMetaData", "_id", projection);
                // A single-row cursor still watches the collection URI, because every write
                // notifies only ContentUri.NOTIFICATIONS.
                return withNotifyURI(result, ContentUri.NOTIFICATIONS);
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
            case NOTIFICATIONS: {
                int count = db.update("notifications", values, selection, selectionArgs);

                if (count > 0) {
                    notify(ContentUri.NOTIFICATIONS);
                }

                return count;
            }

            case NOTIFICATION: {
                // updateById takes the row id from the request URI and notifies the collection URI
                // itself. Because of that, selection and selectionArgs are not used on this path.
                return updateById("notifications", "_id", values, ContentUri.NOTIFICATIONS);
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
            case NOTIFICATIONS: {
                int count = db.delete("notifications", selection, selectionArgs);

                if (count > 0) {
                    notify(ContentUri.NOTIFICATIONS);
                }

                return count;
            }

            case NOTIFICATION: {
                // As with updateById, selection and selectionArgs are ignored here; the row is
                // chosen only by the id in the URI.
                return deleteById("notifications", "_id", ContentUri.NOTIFICATIONS);
            }

            default: {
                return super.delete(selection, selectionArgs);
            }
        }
    }

}
