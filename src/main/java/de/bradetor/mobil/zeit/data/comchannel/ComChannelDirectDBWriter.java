/*
 * Inserts comchannels rows directly through one precompiled SQL statement and sends no
 * content-change notification. Callers chain the setters to bind values, then call insert. reset
 * restores defaults before the next row, and close releases the statement.
 */
package de.bradetor.mobil.zeit.data.comchannel;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;

public class ComChannelDirectDBWriter {
	SQLiteStatement insert;
	/**
	 * 1-based positions of the ? placeholders, in the column order of the INSERT.
	 */
	private final static int
			dataIdx = 1,
			descpIdx = 2,
			contactIdIdx = 3,
			typeIdx = 4,
			categoryIdx = 5;

	public ComChannelDirectDBWriter(final SQLiteDatabase db) {
		// Compiled once per writer, so every insert reuses the same statement.
		this.insert = db.compileStatement(
				"INSERT INTO comchannels " +
						"(data, descp, contactId, type, category) " +
						"VALUES( ?, ?, ?, ?, ? );");
	}

	public ComChannelDirectDBWriter setData(final String data) {
		insert.bindString(dataIdx, data);
		return this;
	}

	public ComChannelDirectDBWriter setDescp(final String descp) {
		insert.bindString(descpIdx, descp);
		return this;
	}

	public ComChannelDirectDBWriter setContactId(final long contactId) {
		insert.bindLong(contactIdIdx, contactId);
		return this;
	}

	public ComChannelDirectDBWriter setType(final ComChannelType type) {
		insert.bindLong(typeIdx, type.getId());
		return this;
	}

	public ComChannelDirectDBWriter setCategory(final ComChannelCategory category) {
		insert.bindLong(categoryIdx, category.getId());
		return this;
	}

	/**
	 * Returns the new row id; bindings stay in place, so unchanged fields carry over to the next
	 * insert unless reset is called.
	 */
	public long insert() {
		return insert.executeInsert();
	}

	// Releases the compiled statement. The writer must not be used afterwards.
	public void close() {
		insert.close();
	}

	/**
	 * clearBindings leaves every parameter null, so each one is rebound to a default: empty
	 * strings, contact 0, PHONE and OTHER.
	 */
	public void reset() {
		insert.clearBindings();
		insert.bindString(dataIdx, "");
		insert.bindString(descpIdx, "");
		insert.bindLong(contactIdIdx, 0);
		insert.bindLong(typeIdx, ComChannelType.PHONE.getId());
		insert.bindLong(categoryIdx, ComChannelCategory.OTHER.getId());
	}
}
