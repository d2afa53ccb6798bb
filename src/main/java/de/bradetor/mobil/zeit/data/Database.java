/*
 * Opens the SQLite database "pdszeit" at schema version 4 through SQLiteAssetHelper, which creates
 * it from a database file bundled in the app assets.
 */
package de.bradetor.mobil.zeit.data;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class Database extends SQLiteAssetHelper {

	// Database
	@SuppressWarnings("FieldCanBeLocal")
	private static final int DATABASE_VERSION = 4;

	private static final String DATABASE_NAME = "pdszeit";

	public Database(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

}
