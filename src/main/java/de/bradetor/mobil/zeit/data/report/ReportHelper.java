/*
 * Keeps track of one current time report, whose row id is stored under Report.CurrentReportId in
 * the App.Preferences shared preferences, and moves that report through its life. beginNewReport
 * inserts a fresh unsynced row with a zero date and points the preference at it, copying the
 * project and the employees of the previous current report. endCurrentReport later stamps that row
 * with the time, driver, NFC and location data, marks it for sync, writes a logged-report entry
 * and asks the sync manager to upload. Every getter reads the same preference, so each call sees
 * whichever report beginNewReport last created.
 */
package de.bradetor.mobil.zeit.data.report;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTag;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeEditor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.SyncState;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportEditor;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextCursor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.sync.SyncManager;
import de.bradetor.mobil.zeit.util.DriverUtil;

import java.util.Date;
import java.util.LinkedList;

public class ReportHelper {
	/**
	 * Marks that there is no current report; it is also the default when the preference was never
	 * written.
	 */
	public static long INVALID_ID = -1;
	public static void endCurrentReport(Context context, Location location){
		// Ends the report without an NFC tag, so the logged entry lists the employees attached to
		// the report.
		endCurrentReport(context, location,null);
	}
	public static void endCurrentReport(Context context, Location location,MitarbeiterZeitNFCTag tag){
		Report report = getReport(context);
		// Nothing happens when no current report row exists. The current-report preference is not
		// cleared here; only beginNewReport replaces it.
		if(report!=null){

	    	ProjectCursor projects = ProjectQuery.byServerId(report.getProjectServerId()).execute(context);
	    	ReportTextCursor reportTexts = ReportTextQuery.byServerId(report.getReportTextServerId()).execute(context);
	    	// Ordered by last name, so the plain employees keep that order in the string
	    	// getEmployeeNames builds.
	    	EmployeeCursor employees = EmployeeQuery.byReport(report).orderBy("lastname").execute(context);
	    	
	    	Date date = report.getDate();
	    	
	    	boolean useDeviceOnSite = context.getSharedPreferences("App.Preferences", 0).getBoolean("App.UseDeviceOnSite", false);
			   
		    // These stay 0.0 when no location is given, and those zeros still reach the logged
		    // report if location sending is on.
		    float latitude = 0.0f;
		    float longitude = 0.0f;
	    	
	    	ReportEditor reportEditor = report.edit();
	    	
	    	// a date of 0 means no time was entered, so the current time is used
	    	if(date.getTime()==0){
		    	date = new Date();
		    	reportEditor.setDate(date);
	    	}
	    	else{
	    		// A non-zero date was entered by hand, so it is kept and the row is flagged as
	    		// manually recorded.
	    		reportEditor.setManuallyRecorded(true);
	    	}
	    	

	    	// NOBODY_ID means no driver. A driver is only looked up when the device is not used on site;
	    	// otherwise the report's driver id stays as it was.
	    	long driverId = DriverUtil.NOBODY_ID;

	    	if(!useDeviceOnSite){
	    		DriverUtil driverUtil = new DriverUtil(context);
	    		driverId = driverUtil.getSelectedDriverId();
	    	}
	    	if(driverId!=DriverUtil.NOBODY_ID){
	    		reportEditor.setDriverId(driverId);
	    	}
	    	
	    	if(tag!=null){
		    	reportEditor.setIsNFC(true);
		    	// The NFC fields copy the report's own project and report text; only the employee
		    	// comes from the tag, through its uuid.
		    	reportEditor.setNfcProjectServerId(report.getProjectServerId());
		    	reportEditor.setNfcEmployeeServerId(tag.getUuid());
		    	reportEditor.setNfcReportTextServerId(report.getReportTextServerId());
	    	}
		    
		    
	    	if(location!=null){
	    		latitude = (float)location.getLatitude();
	    		longitude = (float)location.getLongitude();
		    	reportEditor.setLatitiude(latitude);
		    	reportEditor.setLongitude(longitude);
		    	// The int cast drops the fraction of the accuracy in meters, so 12.8 becomes 12.
		    	reportEditor.setAccuracy((int)location.getAccuracy());
		    }
		    reportEditor.setSyncState(SyncState.NEED_TO_SYNC);
			// The report row is committed before the logged entry is written and before the sync
			// request below.
			reportEditor.commit(context);
			
			LoggedReportEditor loggedReportEditor = LoggedReportEditor.create();
			if(projects.moveToFirst()){
				loggedReportEditor.setProjectServerId(projects.getServerId());
				loggedReportEditor.setProjectNumber(projects.getNumber());
				loggedReportEditor.setProjectType(projects.getType());
				loggedReportEditor.setProjectTitle(projects.getTitle());
			}
	    	// Defaults to true, unlike App.UseDeviceOnSite, which defaults to false.
	    	boolean sendLocationInfo = context.getSharedPreferences("App.Preferences", 0).getBoolean("App.SendLocationInfo", true);
	    	
			if(sendLocationInfo){
				loggedReportEditor.setLatitude(latitude);
				loggedReportEditor.setLongitude(longitude);
			}
			loggedReportEditor.setReportId(report.getId());
			// Uses the possibly replaced date, so a report begun with a zero date logs the moment
			// it was ended.
			loggedReportEditor.setDate(date);
			if(reportTexts.moveToFirst()){
				loggedReportEditor.setReportText(reportTexts.getTitle());
				loggedReportEditor.setReportType(reportTexts.getType());
			}
			loggedReportEditor.setNotes(report.getNotes());
			
	    	if(tag!=null){
	    		// An NFC end logs only the tag holder, whoever else is attached to the report.
	    		loggedReportEditor.setEmployeeCount(1)
	    		.setEmployees(tag.getFirstname() + " " + tag.getName());
	    	}
	    	else{
	    		// getEmployeeNames walks this cursor with moveToNext, so it relies on the cursor
	    		// not having been moved yet; getCount does not depend on the position.
	    		loggedReportEditor
				.setEmployees(getEmployeeNames(context,employees,"\n"))
				.setEmployeeCount(employees.getCount());
	    	}
			loggedReportEditor.commit(context);
			
	        new SyncManager(context).requireSync(SyncManager.SyncType.PUT_REPORT);		   
	        // Only a project that was found gets its last-used date set to now.
	        if(projects.moveToFirst()){
	        	projects.edit().setLastUsed(new Date()).commit(context);
	        }
	        
			employees.close();
			projects.close();
			reportTexts.close();
		}
	}
	
	public static void beginNewReport(Context context){
		// Read before the preference is overwritten, so this cursor still holds the previous
		// current report, if there is one.
		ReportCursor cursor = getReportCursor(context);

		ReportEditor reportEditor = ReportEditor.create();
		
		long newReportId = INVALID_ID;
		// A date of 0 is the no-time-entered marker that endCurrentReport replaces with the
		// current time.
		Date date = new Date(0);
		if(cursor.moveToFirst()){
			// Only the project carries over from the previous report; the report text starts
			// empty.
			reportEditor
			.setProjectServerId(cursor.getProjectServerId())
			.setReportTextServerId(null)
			.setDate(date);
		} else{
			reportEditor.setDate(date)
			.setProjectServerId(null)
			.setReportTextServerId(null);
		}
		
    	// The unfinished row starts as DONT_SYNC; endCurrentReport switches it to NEED_TO_SYNC.
    	reportEditor.setSyncState(SyncState.DONT_SYNC);
		newReportId = reportEditor.commit(context);		
		
		// From here on getReport returns the new row, and the employee copying below depends on
		// that, while cursor still points at the old one.
		context.getSharedPreferences("App.Preferences", 0).edit().putLong("Report.CurrentReportId", newReportId).commit();

		boolean useDeviceOnSite = context.getSharedPreferences("App.Preferences", 0).getBoolean("App.UseDeviceOnSite", false);
		if(!useDeviceOnSite){
			if(cursor.moveToFirst()){
				// Every employee of the previous report is added to the new report.
				EmployeeCursor employeeCursor = EmployeeQuery.byReportId(cursor.getId()).execute(context);
				while(employeeCursor.moveToNext()){
					EmployeeEditor.addToReport(context, employeeCursor, getReport(context));
				}
				employeeCursor.close();
			}
			else{
				// Without a previous report, only the app user's own employee row is added, looked
				// up by the App.UserId server id, and only if it is found.
				EmployeeCursor employeeCursor = EmployeeQuery.byServerId(context.getSharedPreferences("App.Preferences", 0).getString("App.UserId", "")).execute(context);
				if(employeeCursor.moveToFirst()){
					EmployeeEditor.addToReport(context, employeeCursor, getReport(context));
				}
				employeeCursor.close();			
			}
			
			
		}
		
		cursor.close();
	}
	
	public static long getReportId(Context context){
		return context.getSharedPreferences("App.Preferences", 0).getLong("Report.CurrentReportId", INVALID_ID);
	}
	public static ReportEditor getReportEditor(Context context){
		long reportId = context.getSharedPreferences("App.Preferences", 0).getLong("Report.CurrentReportId", INVALID_ID);
		// With no current report the editor creates a new row instead of updating one.
		if(reportId==INVALID_ID){
			return ReportEditor.create();
		}
		return ReportEditor.update(reportId);
	}
	
	public static ReportCursor getReportCursor(Context context){
		return ReportQuery.byId(context.getSharedPreferences("App.Preferences", 0).getLong("Report.CurrentReportId", INVALID_ID)).execute(context);
	}
	/**
	 * Returns a detached copy of the current row, or null when no row matches; the finally block
	 * closes the cursor on both paths.
	 */
	public static ReportParcelable getReport(Context context){
		
		ReportCursor reportCursor = null;
		try {
			reportCursor = ReportQuery.byId(context.getSharedPreferences("App.Preferences", 0).getLong("Report.CurrentReportId", INVALID_ID)).execute(context);
			if(!reportCursor.moveToFirst()){
				return null;
			}
			return reportCursor.getParcelableInstance();
		} finally {
			if(reportCursor!=null){
				reportCursor.close();
			}
		}
	}

    /**
     * Joins the names with separator: the user first, then the selected driver, then everyone else
     * in cursor order. For rows user A, driver B and others C and D with a newline separator, the
     * result is A, B (Fahrer), C and D on four lines; if A is also the driver, A (Fahrer) leads
     * and no separate driver line appears. An empty cursor gives an empty string.
     */
    public static String getEmployeeNames(Context context, EmployeeCursor employeesCursor, String separator){

		DriverUtil driverUtil = new DriverUtil(context);
		long selectedDriverId = driverUtil.getSelectedDriverId();
		    
		String userId = context.getSharedPreferences("App.Preferences", 0).getString("App.UserId", "");
		
		LinkedList<String> employees = new LinkedList<String>();
		
		
		String user = "";
		String driver = "";
		
		// the user comes first, then the driver, then everyone else
		while(employeesCursor.moveToNext()){
			// If several rows match, the last one wins, because each match overwrites user or
			// driver.
			if(userId.equals(employeesCursor.getServerId())){
				user = employeesCursor.getFirstname() + " " + employeesCursor.getLastname();
				if(selectedDriverId==employeesCursor.getId()){
					user += " (Fahrer)";
				}
			}
			else if(selectedDriverId==employeesCursor.getId()){
				driver = employeesCursor.getFirstname() + " " + employeesCursor.getLastname() + " (Fahrer)";
			}
			else{
				employees.add(employeesCursor.getFirstname() + " " + employeesCursor.getLastname());
			}
		}
		
	    StringBuilder employeeStringBuilder = new StringBuilder();
    	
		if(!TextUtils.isEmpty(user)){
			employeeStringBuilder.append(user);
		}
		
		if(!TextUtils.isEmpty(driver)){
		   	// The separator only goes between names, never before the first one.
		   	if(employeeStringBuilder.length()>0){
			   	employeeStringBuilder.append(separator);
            }
			employeeStringBuilder.append(driver);
		}
		
		for(String employee:employees){
		   	if(employeeStringBuilder.length()>0){
		   		employeeStringBuilder.append(separator);
            }
			employeeStringBuilder.append(employee);
		}
		
    	if(employeeStringBuilder.length()>0){
    		return employeeStringBuilder.toString();
        }
        else{
        	return "";
        }
    }
	
}
