/*
 * Decides whether the current report may be booked for a project. A report text must be chosen,
 * and unless settings or the report type exempt it, the device must be within the project's
 * address radius. The report is read through ReportHelper on each call, and the project can be
 * supplied later with setProject.
 */
package de.bradetor.mobil.zeit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.annotation.Nullable;

import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.report.Report;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextCursor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;

public class BookingValidator {

	private Context ctx;
	private Project project;

	public BookingValidator(Context ctx, Project project) {
		this.ctx = ctx;
		this.project = project;
	}

	public BookingValidator(Context ctx) {
		this.ctx = ctx;
		this.project = null;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public boolean isReportTextSet() {
		Report report = ReportHelper.getReport(ctx);
		// True only when a report exists and its report text server id is non-empty.
		return report != null && report.getReportTextServerId() != null && !report.getReportTextServerId().isEmpty();
	}

	public boolean isAtleastOneEmployeeSelected() {
		// True when the query by the current report id returns any employee row.
		EmployeeQuery query = (EmployeeQuery) EmployeeQuery.byReportId(ReportHelper.getReportId(ctx));
		EmployeeCursor cursor = (EmployeeCursor) query.execute(ctx);
		boolean result = cursor.getCount() > 0;

		cursor.close();
		return result;
	}

	private boolean isDriveReported() {
		ReportType type = getReportType();
		return type != null && type.equals(ReportType.DRIVE);
	}

	private boolean isEndReported() {
		ReportType type = getReportType();
		return type != null && type.equals(ReportType.END);
	}

	/**
	 * Looks up the report text by the report's server id and takes the type of its first row. The
	 * result is null when there is no report, no id or no matching row.
	 */
	@Nullable
	private ReportType getReportType() {
		Report report = ReportHelper.getReport(ctx);
		ReportType type = null;
		String reportTextServerId = report == null || report.getReportTextServerId() == null ? null : report.getReportTextServerId();
		if(reportTextServerId != null && !reportTextServerId.isEmpty()) {
			ReportTextCursor cursor = ReportTextQuery.byServerId(reportTextServerId).execute(ctx);
			if(cursor.moveToFirst())
				type = cursor.getType();
			cursor.close();
		}
		return type;
	}

	public boolean isAllowedToBook(Location location) {
		// Without a project or a report text, booking is refused before any location check.
		if (project == null || !isReportTextSet())
			return false;
		return isInRadius(location);
	}

	public boolean isInRadius(Location location) {
		SharedPreferences settings = ctx.getSharedPreferences(C.PREFS, 0);
		boolean useDeviceOnSite = settings.getBoolean(C.PREF_USE_DEVICE_ON_SITE, false);

		String method = settings.getString(C.PREF_LOCATION_ACCURACY_FOR_BOOKING, C.LOCATION_INSIDE);
		boolean endReportWithLocationAccurancy = settings.getBoolean(C.PREF_END_REPORT_WITH_LOCATION_ACCURACY, false);
		// Any one of these skips the location check: the device-on-site setting, the
		// location-independent method, a drive report, or an end report unless the
		// end-with-accuracy setting is on.
		if(useDeviceOnSite || method.equals(C.LOCATION_INDEPENDENT) || isDriveReported() || (isEndReported() && !endReportWithLocationAccurancy))
			return true;

		// Projects of type BUCHUNGSKATEGORIE pass without a distance check; otherwise project must
		// be non-null here, as isAllowedToBook ensures.
		return project.getType() == ProjectType.BUCHUNGSKATEGORIE || isInRadius(location, getLocation(project), project.getAddressRadius(), ctx);
	}

	public static boolean isInRadius(Location location, Location location2, float radius, Context ctx) {
		// A missing location on either side fails the check.
		if (location != null && location2 != null)
			return getSettingsAwareDistance(ctx, location, location2) <= radius;
		return false;
	}

	/*
	 * Returns the distance between the location and the project's address adjusted according to the user's settings
	 */
	public float getSettingsAwareDistance(Location location) {
		// Without a project MAX_VALUE is returned, which exceeds any finite radius.
		if(project == null)
			return Float.MAX_VALUE;
		return getSettingsAwareDistance(ctx, location, getLocation(project));
	}

	/*
	 * Returns the distance between two points adjusted according to the user's settings
	 */
	public static float getSettingsAwareDistance(Context ctx, Location l1, Location l2) {
		if (l1 != null && l2 != null) {
			float distance = l1.distanceTo(l2);
			String method = ctx.getSharedPreferences(C.PREFS, 0).getString(C.PREF_LOCATION_ACCURACY_FOR_BOOKING, C.LOCATION_INSIDE);

			// Clipping and independent modes subtract only l1's accuracy, floored at 0: 120 m
			// apart with 30 m accuracy gives 90 m. Inside mode uses the raw distance, and any
			// other stored value throws.
			if (method.equals(C.LOCATION_INDEPENDENT) || method.equals(C.LOCATION_CLIPPING))
				return Math.max(distance - l1.getAccuracy(), 0f);
			if (method.equals(C.LOCATION_INSIDE))
				return distance;
			throw new IllegalStateException("This should never be reached");
		}
		return Float.MAX_VALUE;
	}

	/**
	 * Builds a Location holding only the project's address coordinates.
	 */
	private Location getLocation(Project project) {
		Location location = new Location("");
		location.setLatitude(project.getAddressLatitude());
		location.setLongitude(project.getAddressLongitude());
		return location;
	}
}
