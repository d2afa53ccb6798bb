/*
 * Builds queries against the report content URIs and wraps their results as ReportCursor
 * instances. Column names are kept as constants; all() and byId() select the same sixteen columns,
 * and the filtering factories start from all() and then either add a where clause with a
 * placeholder or switch to an employee URI. A query can also be rebuilt from a Parcel through
 * CREATOR.
 */
package de.bradetor.mobil.zeit.data.report;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;

public class ReportQuery extends Query<ReportCursor> {

	/**
	 * These sixteen column names match the fields ReportParcelable copies from a cursor.
	 */
	public static final String IdColumn = "_id";
	public static final String ReportTextServerIdColumn = "reportTextServerId";
	public static final String DateColumn = "date";
	public static final String ProjectServerIdColumn = "projectServerId";
	public static final String NotesColumn = "notes";
	public static final String LatitiudeColumn = "latitiude";
	public static final String LongitudeColumn = "longitude";
	public static final String AccuracyColumn = "accuracy";
	public static final String SyncStateColumn = "syncState";
	public static final String ManuallyRecordedColumn = "manuallyRecorded";
	public static final String DriverIdColumn = "driverId";
	public static final String NfcEmployeeServerIdColumn = "nfcEmployeeServerId";
	public static final String NfcProjectServerIdColumn = "nfcProjectServerId"; 
	public static final String NfcReportTextServerIdColumn = "nfcReportTextServerId";
	public static final String NfcProjectTypeColumn = "nfcProjectType";
	public static final String IsNFCColumn = "isNFC";

	public static Query<ReportCursor> all(){
		ReportQuery query = new ReportQuery();
		return query
				.select(IdColumn,ReportTextServerIdColumn,DateColumn,ProjectServerIdColumn,NotesColumn,LatitiudeColumn,LongitudeColumn,AccuracyColumn,SyncStateColumn,ManuallyRecordedColumn,DriverIdColumn,
						NfcEmployeeServerIdColumn,NfcProjectServerIdColumn,NfcReportTextServerIdColumn,NfcProjectTypeColumn,IsNFCColumn)
				.from(ContentUri.REPORTS);
	}
	
	/**
	 * Targets a single row by passing the id with the REPORT URI instead of using a where clause;
	 * ReportHelper passes INVALID_ID here when no report is current.
	 */
	public static Query<ReportCursor> byId(long id){
		ReportQuery query = new ReportQuery();
		return query
				.select(IdColumn,ReportTextServerIdColumn,DateColumn,ProjectServerIdColumn,NotesColumn,LatitiudeColumn,LongitudeColumn,AccuracyColumn,SyncStateColumn,ManuallyRecordedColumn,DriverIdColumn,
						NfcEmployeeServerIdColumn,NfcProjectServerIdColumn,NfcReportTextServerIdColumn,NfcProjectTypeColumn,IsNFCColumn)
				.from(ContentUri.REPORT,id);
	}	
	
	public static Query<ReportCursor> byReportText(ReportText reportText){
		// Matches on the report text's server id, not its local id.
		return byReportTextServerId(reportText.getServerId());
	}

	public static Query<ReportCursor> byReportTextServerId(String reportTextServerId){
		// The value is passed separately from the selection text and fills the ? placeholder.
		return all().where(ReportTextServerIdColumn + " = ? ", reportTextServerId);
	}
	
	public static Query<ReportCursor> byProject(Project project){
		return byProjectServerId(project.getServerId());
	}
				
	public static Query<ReportCursor> byProjectServerId(String projectServerId){
		return all().where(ProjectServerIdColumn + " = ? ", projectServerId);
	}	
	
	public static Query<ReportCursor> byEmployee(Employee employee){
		// Employees match by local id, unlike projects and report texts, which match by server id.
		return byEmployeeId(employee.getId());
	}	
	
	public static Query<ReportCursor> byEmployeeId(long employeeId){
		// Keeps the column list of all() and calls from again with the employee URI and the
		// employee id instead of adding a where clause.
		return all().from(ContentUri.REPORTS_BY_EMPLOYEE,employeeId);
	}	
	
	@Override
	protected ReportCursor wrap(Cursor cursor) {
		return new ReportCursor(cursor);
	}	
	
	/**
	 * Rebuilds a query sent through a Parcel by loading the saved state into a fresh instance.
	 */
	public static final Parcelable.Creator<ReportQuery> CREATOR = new Parcelable.Creator<ReportQuery>() {
        public ReportQuery createFromParcel(Parcel parcel) {
        	ReportQuery query = new ReportQuery();
                query.loadFromParcel(parcel);
                return query;
        }

        public ReportQuery[] newArray(int size) {
                return new ReportQuery[size];
        }
    };
	
}
