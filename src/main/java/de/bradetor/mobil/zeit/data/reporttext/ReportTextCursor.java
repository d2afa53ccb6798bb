/*
 * Presents the current row of a wrapped cursor as a ReportText, looking up each column index on
 * first access and caching it in a field. Values come from the SafeCursor getters with fallback
 * defaults, and both the parcelable copy and the editor are keyed off the row id.
 */
package de.bradetor.mobil.zeit.data.reporttext;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;
import de.bradetor.mobil.zeit.data.enums.ReportType;

public class ReportTextCursor extends SafeCursor implements ReportText
{
	/**
	 * -2 marks an index not yet looked up, so each column name is resolved at most once per cursor
	 * instance.
	 */
	private int idIdx = -2;
	private int serverIdIdx = -2;
	private int titleIdx = -2;
    private int typeIdx = -2;

	public ReportTextCursor(Cursor cursor)
	{
		super(cursor);
	}

	@Override
	public long getId()
	{
		if (this.idIdx == -2)
		{
			this.idIdx = getColumnIndex(ReportTextQuery.IdColumn);
		}
		return getLong(this.idIdx, 0L);
	}
	@Override
	public String getServerId()
	{
		if (this.serverIdIdx == -2)
		{
			this.serverIdIdx = getColumnIndex(ReportTextQuery.ServerIdColumn);
		}
		return getString(this.serverIdIdx, "");
	}
	@Override
	public String getTitle()
	{
		if (this.titleIdx == -2)
		{
			this.titleIdx = getColumnIndex(ReportTextQuery.TitleColumn);
		}
		return getString(this.titleIdx, "");
	}

    @Override
    public ReportType getType()
    {
        if ( this.typeIdx == -2 )
        {
            this.typeIdx = this.getColumnIndex( ReportTextQuery.TypeColumn );
        }
        // The second argument is the fallback id, which is START's, so getById receives START's id
        // when no value is read.
        return ReportType.getById( this.getInt( this.typeIdx, ReportType.START.getId() ) );
    }

	@Override
	public ReportTextParcelable getParcelableInstance()
	{
		return new ReportTextParcelable(this);
	}

	@Override
	public ReportTextEditor edit()
	{
		return ReportTextEditor.update(getId());
	}

	@Override
	public int hashCode()
	{
		// The cast keeps only the low 32 bits of the id, but equal ids still give equal hashes,
		// which is what equals requires.
		return (int) getId();
	}
	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!(other instanceof ReportText))
		{
			return false;
		}
		return getId() == ((ReportText) other).getId();
	}
}
