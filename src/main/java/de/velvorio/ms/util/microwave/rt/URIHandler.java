/*
 * Base class for handlers that each serve one content Uri of a content provider. setup stores the
 * context, open helper, request Uri and typed content Uri, and it must run before any other method
 * because every helper reads those fields. The public insert, bulkInsert, update, delete and query
 * methods throw IllegalArgumentException unless a subclass overrides them, so a handler supports
 * only the actions it implements. Subclasses build on the protected helpers: replace inserts or
 * updates a row keyed by one column, the ById methods target the row named by the Uri's last path
 * segment, and the extend methods merge caller selections and projections with extra terms. Writes
 * report changes through the content resolver, and cursors can be bound to a notification Uri.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;

public abstract class URIHandler<CU extends ContentUri> {

	private Context ctx;
	private SQLiteOpenHelper db;
	protected Uri uri;
	protected CU contentUri;
	protected SQLiteQueryBuilder queryHelper;
	private Object lock;

	/**
	 * Returns a per-handler monitor object, created on the first call, that callers can
	 * synchronize on.
	 */
	public Object getLock() {
		if (lock == null) {
			lock = new Object();
		}
		return lock;
	}

	/**
	 * Called by replace with the existing row's id, a cursor positioned on that row, and the
	 * incoming values; the cursor is closed right after the call, and any change made to the
	 * values is what the following update writes.
	 */
	protected interface  OnReplaceCallback {
		public void onBeforeReplace(long id, Cursor c, ContentValues c2);
	}

	/**
	 * A new query builder is made on each setup because queryById appends to its WHERE clause, and
	 * appended terms would otherwise add up across calls.
	 */
	public void setup(Context ctx, SQLiteOpenHelper db, Uri uri, CU contentUri) {
		this.ctx = ctx;
		this.db = db;
		this.uri = uri;
		this.contentUri = contentUri;

		this.queryHelper = new SQLiteQueryBuilder();
	}

	protected SQLiteDatabase getReadableDatabase() {
		return db.getReadableDatabase();
	}

	/**
	 * SQLite leaves foreign key enforcement off per connection by default, so it is switched on
	 * each time a writable handle is handed out.
	 */
	protected SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		writableDatabase.execSQL("PRAGMA foreign_keys = ON;");
		return writableDatabase;
	}

	public Uri insert(ContentValues cv) {
		throw new IllegalArgumentException("Unsupported INSERT Action: " + uri + "; " + cv);
	}

	public int bulkInsert(ContentValues[] cvs) {
		throw new IllegalArgumentException("Unsupported BULK INSERT Action: " + uri + "; " + cvs);
	}

	public int update(String selection, String[] selectionArgs, ContentValues cv) {
		throw new IllegalArgumentException("Unsupported UPDATE Action: " + uri + "; " + selection + "; " + selectionArgs + "; " + cv);
	}

	public int delete(String selection, String[] selectionArgs) {
		throw new IllegalArgumentException("Unsupported DELETE Action: " + uri + "; " + selection + "; " + selectionArgs);
	}

	public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new IllegalArgumentException("Unsupported QUERY Action: " + uri + "; " + projection + "; " + selection + "; " + selectionArgs + "; " + sortOrder);
	}

	protected void notify(ContentUri uri) {
		ctx.getContentResolver().notifyChange(uri.getUri(), null);
	}

	protected void notify(ContentUri uri, long rowId) {
		ctx.getContentResolver().notifyChange(uri.getUri(rowId), null);
	}

	protected ContentResolver getContentResolver() {
		return ctx.getContentResolver();
	}

	protected Context getContext() {
		return ctx;
	}

	protected long replace(String table, String conflictColumn, ContentValues contentValues, ContentUri uri) {
		return replace(table, conflictColumn, contentValues, uri, null);
	}

	/**
	 * Inserts or updates by conflictColumn and returns the row id, then notifies uri if given. For
	 * example, with conflictColumn "name" and values {name: "a"}, an existing row with name "a"
	 * and id 7 is updated and 7 is returned; with no match a new row is inserted.
	 */
	protected long replace(String table, String conflictColumn, ContentValues contentValues, ContentUri uri, OnReplaceCallback cb) {
		long rowId;

		SQLiteDatabase db = getWritableDatabase();
		// No key column, or no value for it, means there is nothing to match on, so the values are
		// always inserted.
		if (conflictColumn == null || contentValues.get(conflictColumn) == null) {
			rowId = db.insert(table, null, contentValues);

			// SQLiteDatabase.insert returns -1 on failure, which this check turns into an
			// exception.
			if (rowId <= 0) {
				throw new SQLException("Failed to insert");
			}
		} else {
			String query = conflictColumn + " = ?";
			String[] args = { contentValues.getAsString(conflictColumn) };
			// The row id is read from column 0 of "*", so the table's first column must hold the
			// id.
			Cursor c = db.query(table, new String[]{ "*" }, query, args, null, null, null, "1");

			if (c.getCount() == 1) {
				c.moveToFirst();
				rowId = c.getLong(0);
				if (cb != null) {
					cb.onBeforeReplace(rowId, c, contentValues);
				}
				c.close();
				// The update uses the same column match as the lookup, so every row with that key
				// value is changed, not only the one read.
				if (db.update(table, contentValues, query, args) == 0) {
					throw new SQLException("Failed to update");
				}
			} else {
				c.close();
				rowId = db.insert(table, null, contentValues);
				if (rowId <= 0) {
					throw new SQLException("Failed to insert");
				}
			}
		}

		if (uri != null) {
			notify(uri);
		}

		return rowId;
	}

	/**
	 * Parses the last path segment as a number, e.g. ".../by_id/42" gives 42; text, or no segment
	 * at all, gives -1.
	 */
	public static long getIdFromUri(Uri uri) {
		try {
			return Long.parseLong(uri.getLastPathSegment());
		} catch(NumberFormatException e) {
			return -1;
		}
	}

	protected long getIdFromUri() {
		return getIdFromUri(uri);
	}

	/**
	 * Returns the last path segment passed through Uri.decode, as used for search terms.
	 */
	protected String getQueryFromUri() {
		return Uri.decode(uri.getLastPathSegment());
	}

	// Numeric ids are used as-is, anything else becomes a quoted SQL string literal
	private String escapeId() {
		String id = uri.getLastPathSegment();
		try {
			Long.parseLong(id);
		} catch(NumberFormatException e) {
			// sqlEscapeString wraps the text in single quotes and doubles any inner quote, so it's
			// becomes 'it''s'.
			id = DatabaseUtils.sqlEscapeString(id);
		}
		return id;
	}

	/**
	 * Adds the id match to the shared builder's WHERE clause and limits the result to one row.
	 */
	protected Cursor queryById(String table, String idColumn, String[] projection) {
		queryHelper.appendWhere(idColumn + " = " + escapeId());
		queryHelper.setTables(table);
		return queryHelper.query(getReadableDatabase(), projection, null, null, null, null, null, "1");
	}

	/**
	 * Returns the number of rows deleted; the notification is sent even when that number is 0.
	 */
	protected int deleteById(String table, String idColumn, ContentUri notifyUri) {
		String where = idColumn + " = " + escapeId();
		int ret = getWritableDatabase().delete(table, where, null);

		if (notifyUri != null) {
			notify(notifyUri);
		}

		return ret;
	}

	/**
	 * Returns the number of rows changed; as with deleteById, notifyUri is notified whatever the
	 * count.
	 */
	protected int updateById(String table, String idColumn, ContentValues contentValues, ContentUri notifyUri) {
		String where = idColumn + " = " + escapeId();
		int ret = getWritableDatabase().update(table, contentValues, where, null);

		if (notifyUri != null) {
			notify(notifyUri);
		}

		return ret;
	}

	/**
	 * Registers the cursor on the collection Uri so it is told when that Uri is notified; the
	 * overload below registers the single-row Uri for an id.
	 */
	protected Cursor withNotifyURI(Cursor cursor, ContentUri uri) {
		cursor.setNotificationUri(ctx.getContentResolver(), uri.getUri());
		return cursor;
	}

	protected Cursor withNotifyURI(Cursor cursor, ContentUri uri, long id) {
		cursor.setNotificationUri(ctx.getContentResolver(), uri.getUri(id));
		return cursor;
	}

	protected boolean hasParameter(String key) {
		return uri.getQueryParameter(key) != null;
	}

	/**
	 * Returns -1 when the parameter is absent or not a number, so a real value of -1 cannot be
	 * told apart from those cases.
	 */
	protected long getLongParameter(String key) {
		long out = -1L;
		try {
			if (hasParameter(key)) {
				out = Long.parseLong(uri.getQueryParameter(key));
			}
		} catch(NumberFormatException e) {}
		return out;
	}

	/**
	 * The caller's selection is wrapped in parentheses, so an OR inside it stays bound by the AND.
	 * Example: append "a=?" to "x=? OR y=?" gives "(x=? OR y=?) AND a=?".
	 */
	protected String extendSelection(String selection, String append) {
		// An empty or null selection is replaced by the appended term alone, with no parentheses.
		if (selection == null || "".equals(selection)) {
			selection = append;
		} else {
			selection = "(" + selection + ") AND " + append;
		}

		return selection;
	}

	/**
	 * Appended args go at the end, matching the order of placeholders from extendSelection:
	 * ["x","y"] plus "a" gives ["x","y","a"]. A null input returns the append array itself.
	 */
	protected String[] extendSelectionArgs(String[] selectionArgs, String... append) {
		if (selectionArgs == null) {
			selectionArgs = append;
		} else {
			selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + append.length);
			System.arraycopy(append, 0, selectionArgs, selectionArgs.length - append.length, append.length);
		}

		return selectionArgs;
	}

	/**
	 * Same as extendSelectionArgs: a null projection returns the appended columns alone, otherwise
	 * a longer array with them at the end.
	 */
	protected String[] extendProjection(String[] projection, String... append) {
		if (projection == null) {
			projection = append;
		} else {
			projection = Arrays.copyOf(projection, projection.length + append.length);
			System.arraycopy(append, 0, projection, projection.length - append.length, append.length);
		}

		return projection;
	}

	/**
	 * Changes the array in place and only at the first matching entry; projection must not be
	 * null.
	 */
	protected void replaceProjection(String[] projection, String from, String to) {
		for (int i = 0; i < projection.length; ++i) {
			if (from.equals(projection[i])) {
				projection[i] = to;
				break;
			}
		}
	}
}
