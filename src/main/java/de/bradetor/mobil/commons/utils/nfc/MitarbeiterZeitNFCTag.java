package de.bradetor.mobil.commons.utils.nfc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an employee's NFC tag holds: the employee, when the tag was written, whether manual time
 * recording is allowed, and the report texts to book on begin and end.
 */
public class MitarbeiterZeitNFCTag implements Parcelable
{
	private String firstname;
	private String name;
	private String uuid;
	private long timestamp;
	private boolean allowManualTimeRecording;
	private ReportServerIds reportServerIds;

	public MitarbeiterZeitNFCTag()
	{
	}

	protected MitarbeiterZeitNFCTag(Parcel in)
	{
		firstname = in.readString();
		name = in.readString();
		uuid = in.readString();
		timestamp = in.readLong();
		allowManualTimeRecording = in.readByte() != 0;
		// Begin and end travel as a pair; a tag without them reads back with none.
		if (in.readByte() != 0)
		{
			reportServerIds = new ReportServerIds();
			reportServerIds.setBegin(in.readString());
			reportServerIds.setEnd(in.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(firstname);
		dest.writeString(name);
		dest.writeString(uuid);
		dest.writeLong(timestamp);
		dest.writeByte((byte) (allowManualTimeRecording ? 1 : 0));
		dest.writeByte((byte) (reportServerIds != null ? 1 : 0));
		if (reportServerIds != null)
		{
			dest.writeString(reportServerIds.getBegin());
			dest.writeString(reportServerIds.getEnd());
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<MitarbeiterZeitNFCTag> CREATOR = new Creator<MitarbeiterZeitNFCTag>()
	{
		@Override
		public MitarbeiterZeitNFCTag createFromParcel(Parcel in)
		{
			return new MitarbeiterZeitNFCTag(in);
		}

		@Override
		public MitarbeiterZeitNFCTag[] newArray(int size)
		{
			return new MitarbeiterZeitNFCTag[size];
		}
	};

	public String getFirstname()
	{
		return firstname;
	}

	public void setFirstname(String firstname)
	{
		this.firstname = firstname;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The employee's server id.
	 */
	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * Milliseconds since the epoch at which the tag was written.
	 */
	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public boolean isAllowManualTimeRecording()
	{
		return allowManualTimeRecording;
	}

	public void setAllowManualTimeRecording(boolean allowManualTimeRecording)
	{
		this.allowManualTimeRecording = allowManualTimeRecording;
	}

	public ReportServerIds getReportServerIds()
	{
		return reportServerIds;
	}

	public void setReportServerIds(ReportServerIds reportServerIds)
	{
		this.reportServerIds = reportServerIds;
	}

	/**
	 * Server ids of the report texts booked on begin and on end of work.
	 */
	public static class ReportServerIds
	{
		private String begin;
		private String end;

		public String getBegin()
		{
			return begin;
		}

		public void setBegin(String begin)
		{
			this.begin = begin;
		}

		public String getEnd()
		{
			return end;
		}

		public void setEnd(String end)
		{
			this.end = end;
		}
	}
}
