/*
 * Builds queries against the logged report content URIs and turns their raw results into
 * LoggedReportCursor instances through wrap. The column constants name the table's fields. all()
 * selects all fourteen of them from the collection URI, and byId selects the same columns from the
 * single-report URI for one id. CREATOR rebuilds a query from a Parcel by filling an empty
 * instance.
 */
package de.bradetor.mobil.zeit.data.loggedreport;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;

public class LoggedReportQuery extends Query<LoggedReportCursor>
{
	public static final Parcelable.Creator<LoggedReportQuery> CREATOR = new Creator<LoggedReportQuery> ()
	{
		@Override
		public LoggedReportQuery createFromParcel ( Parcel source )
		{
			// An empty instance is created first, and then loadFromParcel restores its state.
			LoggedReportQuery instance = new LoggedReportQuery ();
			instance.loadFromParcel ( source );
			return instance;
		}
		
		@Override
		public LoggedReportQuery[] newArray ( int size )
		{
			return new LoggedReportQuery[size];
		}
	};
	/**
	 * "_id" is the column the handler matches for single-report updates, deletes and queries.
	 */
	public static final String IdColumn = "_id";
	public static final String ReportTextColumn = "reportText";
	public static final String ReportTypeColumn = "reportType";
	public static final String DateColumn = "date";
	public static final String ProjectServerIdColumn = "projectServerId";
	public static final String ProjectTitleColumn = "projectTitle";
	public static final String ProjectNumberColumn = "projectNumber";
	public static final String ProjectTypeColumn = "projectType";
	public static final String NotesColumn = "notes";
	public static final String EmployeesColumn = "employees";
	public static final String EmployeeCountColumn = "employeeCount";
	public static final String LatitudeColumn = "latitude";
	public static final String LongitudeColumn = "longitude";
	public static final String ReportIdColumn = "reportId";
	
	public static Query<LoggedReportCursor> all ()
	{
		return new LoggedReportQuery ().select ( IdColumn, ReportTextColumn, ReportTypeColumn, DateColumn,
						ProjectServerIdColumn, ProjectTitleColumn, ProjectNumberColumn, ProjectTypeColumn, NotesColumn, EmployeesColumn,
						EmployeeCountColumn, LatitudeColumn, LongitudeColumn, ReportIdColumn ).from ( ContentUri.LOGGEDREPORTS );
	}
	
	/**
	 * Passing the id to from targets the LOGGEDREPORT URI, which the handler resolves through its
	 * by-id helpers. The selected columns are the same as in all().
	 */
	public static Query<LoggedReportCursor> byId ( final long id )
	{
		return new LoggedReportQuery ().select ( IdColumn, ReportTextColumn, ReportTypeColumn, DateColumn,
						ProjectServerIdColumn, ProjectTitleColumn, ProjectNumberColumn, ProjectTypeColumn, NotesColumn, EmployeesColumn,
						EmployeeCountColumn, LatitudeColumn, LongitudeColumn, ReportIdColumn ).from ( ContentUri.LOGGEDREPORT, id );
	}
	
	/**
	 * Each cursor produced by running the query is passed through here, so callers get the typed
	 * LoggedReportCursor getters.
	 */
	@Override
	protected LoggedReportCursor wrap ( final Cursor cursor )
	{
		return new LoggedReportCursor ( cursor );
	}
}
