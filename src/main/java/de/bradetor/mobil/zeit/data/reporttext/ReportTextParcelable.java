/*
 * Holds a detached snapshot of one report text, copied from a cursor's current row, so it stays
 * usable after the cursor moves or closes and can be passed between components in a Parcel. The
 * field order in writeToParcel must match the Parcel constructor: id, serverId, title, then the
 * type's numeric id.
 */
package de.bradetor.mobil.zeit.data.reporttext;

import android.os.Parcel;
import android.os.Parcelable;

import de.bradetor.mobil.zeit.data.enums.ReportType;

public class ReportTextParcelable implements ReportText, Parcelable
{
	public static final Creator<ReportTextParcelable> CREATOR = new Creator<ReportTextParcelable>()
	{
		@Override
		public ReportTextParcelable createFromParcel(Parcel in)
		{
			return new ReportTextParcelable(in);
		}
		@Override
		public ReportTextParcelable[] newArray(int size)
		{
			return new ReportTextParcelable[size];
		}
	};

	private long id;
	private String serverId;
	private String title;
    private ReportType type;

	protected ReportTextParcelable(ReportTextCursor cursor)
	{
		// A closed or unpositioned cursor has no row to copy, so it is rejected before any getter
		// runs.
		if (cursor.isClosed() || cursor.isAfterLast() || cursor.isBeforeFirst())
		{
			throw new IllegalArgumentException("Cursor is not at a valid position");
		}
		this.id = cursor.getId();
		this.serverId = cursor.getServerId();
		this.title = cursor.getTitle();
        this.type = cursor.getType();
	}

	private ReportTextParcelable(Parcel in)
	{
		this.id = in.readLong();
		this.serverId = in.readString();
		this.title = in.readString();
        this.type = ReportType.getById( in.readInt() );
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(this.id);
		dest.writeString(this.serverId);
		dest.writeString(this.title);
        // The enum travels as its int id and is rebuilt with getById when read back.
        dest.writeInt( this.type.getId() );
	}

	@Override
	public long getId()
	{
		return this.id;
	}
	@Override
	public String getServerId()
	{
		return this.serverId;
	}
	@Override
	public String getTitle()
	{
		return this.title;
	}

    @Override
    public ReportType getType()
    {
        return this.type;
    }

	@Override
	public ReportTextEditor edit()
	{
		return ReportTextEditor.update(getId());
	}

	@Override
	public int hashCode()
	{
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
	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public ReportTextParcelable getParcelableInstance()
	{
		// This object is already a snapshot, so it returns itself rather than a copy.
		return this;
	}
}
