/*
 * Supplies the Room implementation of ListChangeableServiceTest.Db, found by Room through the
 * class name with "_Impl" appended. It provides an open helper whose version-1 callback creates
 * the Kunde table, an invalidation tracker with no tables and a clearAllTables that empties Kunde.
 */
package de.bradetor.mobil.commons.sync.changesets.service;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/** What Room generates for ListChangeableServiceTest.Db: the in-memory database with the Kunde table. */
public class ListChangeableServiceTest_Db_Impl extends ListChangeableServiceTest.Db {
	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
		// For an in-memory builder config.name is null, and an open helper without a name keeps
		// the database in memory.
		return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
				.callback(new SupportSQLiteOpenHelper.Callback(1) {
					@Override public void onCreate(SupportSQLiteDatabase db) {
						// uuid is the primary key, so there is at most one row per customer.
						db.execSQL("CREATE TABLE Kunde (uuid TEXT NOT NULL PRIMARY KEY, name TEXT)");
					}

					// Only version 1 exists, so there is nothing to migrate.
					@Override public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
					}
				}).build());
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		return new InvalidationTracker(this);
	}

	@Override
	public void clearAllTables() {
		getOpenHelper().getWritableDatabase().execSQL("DELETE FROM Kunde");
	}
}
