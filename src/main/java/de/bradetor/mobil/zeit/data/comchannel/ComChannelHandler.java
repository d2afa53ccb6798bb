/*
 * Serves the comchannels table by switching on the request URI's ID. Inserts are accepted only on
 * the collection URI, while queries, updates and deletes work on the collection or on one id.
 * Writes that change rows notify COMCHANNELS, and query cursors watch that same URI, so a change
 * to any row refreshes list and single-row results alike. Unmatched IDs fall through to the
 * URIHandler methods.
 */
package de.bradetor.mobil.zeit.data.comchannel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class ComChannelHandler extends URIHandler<ContentUri> {

	@Override
	public Uri insert(final ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		switch (contentUri.ID) {
		case COMCHANNELS:
			// The new row id becomes the returned item URI, e.g. id 12 gives COMCHANNEL with 12.
			long id = db.insert("comchannels", null, values);
			notify(ContentUri.COMCHANNELS);
			return ContentUri.COMCHANNEL.getUri(id);
		}
		return super.insert(values);
	}

	@Override
	public int bulkInsert(final ContentValues[] valuesArray) {
		SQLiteDatabase db = getWritableDatabase();
		switch (contentUri.ID) {
		case COMCHANNELS:
			int insertCount = 0;
			try {
				// One transaction for the batch: insertOrThrow stops at the first bad row,
				// setTransactionSuccessful is skipped, and endTransaction rolls back every row.
				db.beginTransaction();
				for (final ContentValues values : valuesArray) {
					db.insertOrThrow("comchannels", null, values);
					insertCount++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			// One notification for the whole batch, and none for an empty array.
			if (insertCount > 0) {
				notify(ContentUri.COMCHANNELS);
			}
			return insertCount;
		}
		return super.bulkInsert(valuesArray);
	}

	@Override
	public Cursor query(final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		SQLiteDatabase db = getReadableDatabase();
		switch (contentUri.ID) {
			case COMCHANNELS:
				// The notify URI is the collection, so the cursor refreshes on any table change.
				return withNotifyURI(db.query("comchannels", projection, selection, selectionArgs, null, null, sortOrder), ContentUri.COMCHANNELS);
			case COMCHANNEL:
				// Looks up one row by _ID from the URI; the caller's selection and sort order are
				// not used.
				return withNotifyURI(queryById("comchannels", BaseColumns._ID, projection), ContentUri.COMCHANNELS);
		}
		return super.query(projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public int update(final String selection, final String[] selectionArgs, final ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		switch (contentUri.ID) {
		case COMCHANNELS:
			// Notifies only when a row changed, so an update matching nothing leaves observers
			// untouched.
			int count = db.update("comchannels", values, selection, selectionArgs);
			if (count > 0) {
				notify(ContentUri.COMCHANNELS);
			}
			return count;
		case COMCHANNEL:
			// Updates the row whose id is in the URI; the caller's selection is not used here.
			return updateById("comchannels", BaseColumns._ID, values, ContentUri.COMCHANNELS);
		}
		return super.update(selection, selectionArgs, values);
	}

	@Override
	public int delete(final String selection, final String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		switch (contentUri.ID) {
		case COMCHANNELS:
			int count = db.delete("comchannels", selection, selectionArgs);
			if (count > 0) {
				notify(ContentUri.COMCHANNELS);
			}
			return count;
		case COMCHANNEL:
			// Deletes the row whose id is in the URI, again without the caller's selection.
			return deleteById("comchannels", BaseColumns._ID, ContentUri.COMCHANNELS);
		}
		return super.delete(selection, selectionArgs);
	}

}
