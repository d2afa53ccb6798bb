/*
 * Serves the report text content URIs against the reporttexts table, where REPORTTEXTS means the
 * whole collection and REPORTTEXT means one row by _id. Each operation switches on the matched URI
 * and falls back to the superclass for anything else. Writes name the collection URI as the notify
 * target, including the single-row update and delete helpers, so list queries observe per-row
 * changes.
 */
package de.bradetor.mobil.zeit.data.reporttext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class ReportTextHandler extends URIHandler<ContentUri>
{
	@Override
	public Uri insert(ContentValues values)
	{
		SQLiteDatabase db = getWritableDatabase();

		switch (this.contentUri.ID)
		{
		case REPORTTEXTS:
		{
			// Only the collection URI handles inserts here, and the new row id becomes the
			// single-row URI returned to the caller.
			final long id = db.insert("reporttexts", null, values);
			notify(ContentUri.REPORTTEXTS);
			return ContentUri.REPORTTEXT.getUri(id);
		}

		}
		return super.insert(values);
	}

	@Override
	public int bulkInsert(ContentValues[] values)
	{
		SQLiteDatabase db = getWritableDatabase();

		switch (this.contentUri.ID)
		{
		case REPORTTEXTS:
		{
			int result = 0;
			try
			{
				// All rows go in one transaction. insertOrThrow stops at the first failure,
				// setTransactionSuccessful is then skipped, and endTransaction rolls back every
				// row already inserted while the exception propagates.
				db.beginTransaction();
				for (ContentValues step : values)
				{
					db.insertOrThrow("reporttexts", null, step);
					result++;
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			// Observers are notified only when at least one row was committed, so an empty array
			// triggers no refresh.
			if (result > 0)
			{
				notify(ContentUri.REPORTTEXTS);
			}
			return result;
		}

		}
		return super.bulkInsert(values);
	}

	@Override
	public Cursor query(String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		SQLiteDatabase db = getReadableDatabase();
		switch (this.contentUri.ID)
		{
		case REPORTTEXTS:
		{
			Cursor result = db.query("reporttexts", projection, selection, selectionArgs, null, null,
					sortOrder);
			return withNotifyURI(result, ContentUri.REPORTTEXTS);
		}
		case REPORTTEXT:
		{
			// Single-row queries are registered on the collection URI, so any change notified for
			// the table reaches them.
			return withNotifyURI(queryById("reporttexts", "_id", projection),
					ContentUri.REPORTTEXTS);
		}

		}
		return super.query(projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public int update(String selection, String[] selectionArgs, ContentValues values)
	{
		SQLiteDatabase db = getWritableDatabase();
		switch (this.contentUri.ID)
		{
		case REPORTTEXTS:
		{
			int result = db.update("reporttexts", values, selection, selectionArgs);
			if (result > 0)
			{
				notify(ContentUri.REPORTTEXTS);
			}
			return result;
		}
		case REPORTTEXT:
		{
			return updateById("reporttexts", "_id", values, ContentUri.REPORTTEXTS);
		}

		}
		return super.update(selection, selectionArgs, values);
	}

	@Override
	public int delete(String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = getWritableDatabase();
		switch (this.contentUri.ID)
		{
		case REPORTTEXTS:
		{
			int result = db.delete("reporttexts", selection, selectionArgs);
			if (result > 0)
			{
				notify(ContentUri.REPORTTEXTS);
			}
			return result;
		}
		case REPORTTEXT:
		{
			return deleteById("reporttexts", "_id", ContentUri.REPORTTEXTS);
		}

		}
		return super.delete(selection, selectionArgs);
	}
}
