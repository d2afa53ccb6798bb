/*
 * Holds a detached copy of one logged report row. The copy is filled either from the current
 * position of a LoggedReportCursor or from a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order with the same types. The two enums travel as their int
 * ids, and the date travels as epoch milliseconds. Equality and hashing use only the id, so the
 * object matches any LoggedReport that carries the same id.
 */
package de.bradetor.mobil.zeit.data.loggedreport;

import android.os.Parcel;
import android.os.Parcelable;

import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public class LoggedReportParcelable implements LoggedReport, Parcelable
{
	/**
	 * Android uses CREATOR to rebuild instances from a Parcel, including arrays of them through
	 * newArray.
	 */
	public static final Parcelable.Creator<LoggedReportParcelable> CREATOR = new Creator<LoggedReportParcelable> ()
	{
		@Override
		public LoggedReportParcelable createFromParcel ( Parcel source )
		{
			return new LoggedReportParcelable ( source );
		}
		
		@Override
		public LoggedReportParcelable[] newArray ( int size )
		{
			return new LoggedReportParcelable[size];
		}
	};
	private long          id;
	private String        reportText;
	private ReportType    reportType;
	private Date          date;
	private String        projectServerId;
	private String        projectTitle;
	private String        projectNumber;
	private ProjectType   projectType;
	private String        notes;
	private String        employees;
	private int           employeeCount;
	private double        latitude;
	private double        longitude;
	private long          reportId;
	
	/**
	 * Requires an open cursor positioned on a row. Before moveToFirst, and after moving past the
	 * end, the cursor is rejected with IllegalArgumentException instead of failing inside the
	 * getters.
	 */
	protected LoggedReportParcelable ( LoggedReportCursor cur )
	{
		if ( cur.isClosed () ||
						cur.isAfterLast () ||
						cur.isBeforeFirst () )
		{
			throw new IllegalArgumentException ( "Cursor is not at a valid position" );
		}
		this.id = cur.getId ();
		this.reportText = cur.getReportText ();
		this.reportType = cur.getReportType ();
		this.date = cur.getDate ();
		this.projectServerId = cur.getProjectServerId ();
		this.projectTitle = cur.getProjectTitle ();
		this.projectNumber = cur.getProjectNumber ();
		this.projectType = cur.getProjectType ();
		this.notes = cur.getNotes ();
		this.employees = cur.getEmployees ();
		this.employeeCount = cur.getEmployeeCount ();
		this.latitude = cur.getLatitude ();
		this.longitude = cur.getLongitude ();
		this.reportId = cur.getReportId ();
	}
	
	/**
	 * Reads mirror writeToParcel exactly. Reordering or dropping one read without the matching
	 * write shifts every later field, for example a notes string would be read as employees.
	 */
	private LoggedReportParcelable ( final Parcel source )
	{
		this.id = source.readLong ();
		this.reportText = source.readString ();
		this.reportType = ReportType.getById ( source.readInt () );
		this.date = new Date ( source.readLong () );
		this.projectServerId = source.readString ();
		this.projectTitle = source.readString ();
		this.projectNumber = source.readString ();
		this.projectType = ProjectType.getById ( source.readInt () );
		this.notes = source.readString ();
		this.employees = source.readString ();
		this.employeeCount = source.readInt ();
		this.latitude = source.readDouble ();
		this.longitude = source.readDouble ();
		this.reportId = source.readLong ();
	}
	
	@Override
	public int describeContents ()
	{
		// Returning 0 declares that no file descriptors are written into the parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel ( final Parcel dest, final int flags )
	{
		dest.writeLong ( this.id );
		dest.writeString ( this.reportText );
		// reportType, date and projectType must be non-null here, since getId and getTime are
		// called on them directly.
		dest.writeInt ( this.reportType.getId () );
		dest.writeLong ( this.date.getTime () );
		dest.writeString ( this.projectServerId );
		dest.writeString ( this.projectTitle );
		dest.writeString ( this.projectNumber );
		dest.writeInt ( this.projectType.getId () );
		dest.writeString ( this.notes );
		dest.writeString ( this.employees );
		dest.writeInt ( this.employeeCount );
		dest.writeDouble ( this.latitude );
		dest.writeDouble ( this.longitude );
		dest.writeLong ( this.reportId );
	}
	
	@Override
	public long getId ()
	{
		return id;
	}
	
	@Override
	public String getReportText ()
	{
		return reportText;
	}
	
	@Override
	public ReportType getReportType ()
	{
		return reportType;
	}
	
	@Override
	public Date getDate ()
	{
		return date;
	}
	
	@Override
	public String getProjectServerId ()
	{
		return projectServerId;
	}
	
	@Override
	public String getProjectTitle ()
	{
		return projectTitle;
	}
	
	@Override
	public String getProjectNumber ()
	{
		return projectNumber;
	}
	
	@Override
	public ProjectType getProjectType ()
	{
		return projectType;
	}
	
	@Override
	public String getNotes ()
	{
		return notes;
	}
	
	@Override
	public String getEmployees ()
	{
		return employees;
	}
	
	@Override
	public int getEmployeeCount ()
	{
		return employeeCount;
	}
	
	@Override
	public double getLatitude ()
	{
		return latitude;
	}
	
	@Override
	public double getLongitude ()
	{
		return longitude;
	}
	
	@Override
	public long getReportId ()
	{
		return reportId;
	}
	
	@Override
	public LoggedReportEditor edit ()
	{
		// The returned editor targets the stored row by id, so its changes go to the database and
		// not to this copy's fields.
		return LoggedReportEditor.update ( getId () );
	}
	
	@Override
	public LoggedReportParcelable getParcelableInstance ()
	{
		return this;
	}
	
	@Override
	public int hashCode ()
	{
		// Casting keeps only the low 32 bits, so ids 1 and 4294967297 both hash to 1. This stays
		// consistent with equals, because equal ids always give equal hashes.
		return ( int ) getId ();
	}
	
	@Override
	public boolean equals ( final Object object )
	{
		if ( this == object )
		{
			return true;
		}
		// Any LoggedReport implementation, such as a cursor-backed one, is compared by id alone.
		// All other fields are ignored.
		if ( ! ( object instanceof LoggedReport ) )
		{
			return false;
		}
		return getId () == ( ( LoggedReport ) object ).getId ();
	}
}
