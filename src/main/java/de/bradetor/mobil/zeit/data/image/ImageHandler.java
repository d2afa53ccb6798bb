/*
 * Serves content-provider requests for images on the images table, choosing a branch by the
 * matched URI id. IMAGES covers the whole collection, IMAGE covers one row, and anything else goes
 * to the superclass. Every write that changes rows notifies the IMAGES URI, and queries of both
 * kinds are tied to that same URI. As a result, a change to any single image refreshes collection
 * and single-row cursors alike.
 */
package de.bradetor.mobil.zeit.data.image;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class ImageHandler extends URIHandler<ContentUri> {

    @Override
    public Uri insert(ContentValues values) {
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {
            case IMAGES: {
                // Inserts are accepted only on the collection URI; the returned URI names the new
                // row by its generated id.
                final long id = db.insert("images", null, values);
                notify(ContentUri.IMAGES);
                return ContentUri.IMAGE.getUri(id);
            }
            default:
                return super.insert(values);
        }
    }

    @Override
    public int bulkInsert(ContentValues[] values) {
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {
            case IMAGES: {
                int insertCount = 0;
                try {
                    // All rows go in one transaction. insertOrThrow throws on the first failing
                    // row, so setTransactionSuccessful is skipped, endTransaction rolls back every
                    // row, and the exception leaves without a notify.
                    db.beginTransaction();
                    for (ContentValues cv : values) {
                        db.insertOrThrow("images", null, cv);
                        insertCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // An empty array commits nothing and returns 0 without notifying observers.
                if (insertCount > 0)
                    notify(ContentUri.IMAGES);
                return insertCount;
            }
            default:
                return super.bulkInsert(values);
        }
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = getReadableDatabase();
        switch (contentUri.ID) {
            case IMAGES:
                return withNotifyURI(db.query("images", projection, selection, selectionArgs,
                        null, null, sortOrder), ContentUri.IMAGES);
            case IMAGE:
                // queryById selects by the _id column; the cursor watches IMAGES rather than the
                // row's own URI.
                return withNotifyURI(queryById("images", ImageQuery.IdColumn, projection), ContentUri.IMAGES);
            default:
                return super.query(projection, selection, selectionArgs, sortOrder);
        }
    }

    @Override
    public int update(String selection, String[] selectionArgs, ContentValues values) {
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {
            case IMAGES: {
                final int count = db.update("images", values, selection, selectionArgs);
                // Observers are notified only when at least one row changed.
                if (count > 0) {
                    notify(ContentUri.IMAGES);
                }
                return count;
            }
            case IMAGE:
                // Single-row updates go through the superclass helper keyed on _id, which is given
                // IMAGES as the URI to notify.
                return updateById("images", ImageQuery.IdColumn, values, ContentUri.IMAGES);
            default:
                return super.update(selection, selectionArgs, values);
        }
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {
            case IMAGES: {
                final int count = db.delete("images", selection, selectionArgs);
                if (count > 0) {
                    notify(ContentUri.IMAGES);
                }

                return count;
            }
            case IMAGE:
                // Single-row deletes follow the same pattern, keyed on _id and notifying IMAGES.
                return deleteById("images", ImageQuery.IdColumn, ContentUri.IMAGES);
            default:
                return super.delete(selection, selectionArgs);
        }
    }
}
