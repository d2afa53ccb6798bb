/*
 * Inserts report text rows straight into the reporttexts table through one compiled statement,
 * without going through the content resolver. Callers bind values with the chainable setters, call
 * insert, then call reset before the next row so that bindings from the previous row do not carry
 * over.
 */
package de.bradetor.mobil.zeit.data.reporttext;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.bradetor.mobil.zeit.data.enums.ReportType;

public class ReportTextDirectDBWriter
{
	/**
	 * Bind positions are 1-based and follow the column order in the INSERT statement.
	 */
	private static final int serverIdIdx = 1;
	private static final int titleIdx = 2;
    private static final int typeIdx = 3;
	SQLiteStatement insert;

	public ReportTextDirectDBWriter(SQLiteDatabase db)
	{
		this.insert = db.compileStatement("INSERT INTO reporttexts"
				+ " (serverId, title, type) VALUES( ?, ?, ? );");
	}

	public ReportTextDirectDBWriter setServerId(final String serverId)
	{
		ReportTextDirectDBWriter.this.insert.bindString(ReportTextDirectDBWriter.serverIdIdx,
				serverId);
		return this;
	}
	public ReportTextDirectDBWriter setTitle(final String title)
	{
		ReportTextDirectDBWriter.this.insert.bindString(ReportTextDirectDBWriter.titleIdx, title);
		return this;
	}
    public ReportTextDirectDBWriter setType( final ReportType type )
    {
        ReportTextDirectDBWriter.this.insert.bindLong( ReportTextDirectDBWriter.typeIdx, type.getId() );
        return this;
    }

	public long insert()
	{
		return this.insert.executeInsert();
	}

	public void reset()
	{
		// Clearing the bindings and rebinding defaults means a row whose setters were skipped
		// stores empty strings and the START type instead of NULL.
		this.insert.clearBindings();
		this.insert.bindString(ReportTextDirectDBWriter.serverIdIdx, "");
		this.insert.bindString(ReportTextDirectDBWriter.titleIdx, "");
        this.insert.bindLong( ReportTextDirectDBWriter.typeIdx, ReportType.START.getId() );
	}
}
