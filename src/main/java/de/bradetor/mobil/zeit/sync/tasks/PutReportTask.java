/*
 * Uploads one stored report with the "setBuchungsdaten" action and then, on the response, deletes
 * the report, its image rows and its image files locally. buildRequest loads the report into the
 * report field and calls the write helpers, which all read that cursor. They therefore work only
 * between its moveToFirst and close. If no report has the id, the request goes out without report
 * data. Location is sent unless the "App.SendLocationInfo" preference is false.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.Converter;
import de.bradetor.mobil.commons.sync.SoapObj;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.image.ImageCursor;
import de.bradetor.mobil.zeit.data.image.ImageEditor;
import de.bradetor.mobil.zeit.data.image.ImageQuery;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.ReportCursor;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportQuery;
import de.bradetor.mobil.zeit.util.Capabilities;
import de.bradetor.mobil.zeit.util.DriverUtil;
import de.bradetor.mobil.zeit.util.ImgUtil;
import de.bradetor.mobil.zeit.util.ProjectTypeHelper;

public class PutReportTask extends BaseSyncTask {

	private static final String TIMESTAMP = "timestamp";
	private static final String REPORT_TEXT_ID = "zeitMeldungID";
	private static final String NOTES = "bemerkung";
	private static final String DRIVER = "fahrer";
	private static final String PROJECT_ID = "vorgangID";
	private static final String PROJECT_TYPE = "vorgangTyp";
	private static final String PROJECT_REF = "vorgangRef";
	private static final String ACCOUNTING_CATEGORY = "buchungskategorie";
	private static final String REF_HEADER = "vorgangBuchungskategorieRef";
	private static final String DOCUMENTS = "dokumente";
	private static final String DOCUMENT_NAME = "name";
	private static final String DOCUMENT_DESCP = "bemerkung";
	private static final String DOCUMENT_DATE = "datum";
	private static final String DOCUMENT_CONTENT = "content";
	private static final String MANUALLY_RECORDED = "manuellErfasst";
	private static final String LOCATION = "standort";
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String ACCURACY = "genauigkeit";
	private static final String LEGACY_EMPLOYEES = "weitereMitarbeiter";
	private static final String EMPLOYEES = "mitarbeiter";
	private final long reportId;
	/**
	 * Opened and closed within buildRequest; every write helper reads its current row.
	 */
	private ReportCursor report;
	public PutReportTask(final Context context, final long reportId) {
		super(context);
		this.reportId = reportId;
	}

	@Override
	public SoapObj buildRequest() {

		final SharedPreferences prefs = context.getSharedPreferences("App.Preferences", 0);
		final SoapObj request = newRequest();

		report = ReportQuery.byId(reportId).execute(context);

		if (report.moveToFirst()) {
			writeHeader(request);

			request.addProperty(TIMESTAMP, Converter.convertDatetime(report.getDate()));
			// NFC reports take the report text server id from their NFC fields instead.
			request.addProperty(REPORT_TEXT_ID, report.isNFC() ? report.getNfcReportTextServerId() : report.getReportTextServerId());
			request.addProperty(NOTES, report.getNotes());
			request.addProperty(MANUALLY_RECORDED, report.isManuallyRecorded() ? "true" : "false");

			// Defaults to true when the preference was never set.
			if (prefs.getBoolean("App.SendLocationInfo", true)) {
				writeLocation(request);
			}

			writeImages(request);
			writeEmployees(request);
			writeDriver(request);
		}
		report.close();

		return request;
	}

	/**
	 * Looks up the driver locally and sends its server id; nothing is sent when there is no driver
	 * or no matching employee row.
	 */
	private void writeDriver(final SoapObj request) {

		final long driverId = report.getDriverId();

		// report has no driver set
		if (driverId == DriverUtil.NOBODY_ID) return;

		final Cursor driverCursor = EmployeeQuery.byId(driverId).execute(context);
		try {
			if (driverCursor.moveToFirst()) {
				request.addProperty(DRIVER, ((Employee) driverCursor).getServerId());
			}
		} finally {
			driverCursor.close();
		}
	}

	/**
	 * NFC reports send their single stored employee id under the new key, whatever the capability.
	 * Otherwise each employee becomes a repeated property. Example: user "7" with employees "7"
	 * and "9" sends weitereMitarbeiter=9 with legacy keys, but mitarbeiter=7 and mitarbeiter=9
	 * with new keys.
	 */
	private void writeEmployees(final SoapObj request) {
		if (report.isNFC()) {
			request.addProperty(EMPLOYEES, report.getNfcEmployeeServerId());
			return;
		}

		final String key = Capabilities.NEW_EMPLOYEE_KEYS.isSupported() ? EMPLOYEES : LEGACY_EMPLOYEES;

		final SharedPreferences p = context.getSharedPreferences("App.Preferences", 0);
		final String userId = p.getString("App.UserId", "");

		final EmployeeCursor cur = EmployeeQuery.byReport(report).execute(context);

		while (cur.moveToNext()) {
			if (!Capabilities.NEW_EMPLOYEE_KEYS.isSupported() && userId.equals(cur.getServerId()))
				continue;

			request.addProperty(key, cur.getServerId());
		}

		cur.close();
	}

	/**
	 * Adds one "dokumente" child per image of the report, carrying its file name, caption, date
	 * and Base64 content.
	 */
	private void writeImages(final SoapObj request) {
		final ImageCursor imageCursor = ImageQuery.byReport(report).execute(context);

		while (imageCursor.moveToNext()) {
			final SoapObj doc = request.newObject(DOCUMENTS);
			doc.addProperty(DOCUMENT_NAME, ImgUtil.getFileWithId(imageCursor.getId()).getName());
			doc.addProperty(DOCUMENT_DESCP, imageCursor.getCaption());
			doc.addProperty(DOCUMENT_DATE, Converter.convertDatetime(imageCursor.getDate()));
			doc.addProperty(DOCUMENT_CONTENT, ImgUtil.getBase64(imageCursor.getId()));
		}

		imageCursor.close();

	}

	private void writeLocation(final SoapObj obj) {
		// Location Information
		final SoapObj location = obj.newObject(LOCATION);
		// Values go out as Java decimal strings, for example 8.5 becomes "8.5".
		location.addProperty(LONGITUDE, Double.toString(report.getLongitude()));
		location.addProperty(LATITUDE, Double.toString(report.getLatitiude()));
		location.addProperty(ACCURACY, Integer.toString(report.getAccuracy()));
	}

	/**
	 * A locally found booking-category project is sent as a bare id; any other found project is
	 * sent as a nested reference with its id and type. If nothing is found, NFC reports fall back
	 * to their stored values, and other reports get an empty header.
	 */
	private void writeHeader(final SoapObj obj) {
		SoapObj header;

		header = obj.newObject(REF_HEADER);

		final ProjectCursor proj = ProjectQuery.byServerId(report.isNFC() ? report.getNfcProjectServerId() : report.getProjectServerId()).execute(context);

		if (proj.moveToFirst()) {
			if (proj.getType() == ProjectType.BUCHUNGSKATEGORIE) {
				header.addProperty(ACCOUNTING_CATEGORY, proj.getServerId());
			} else {
				final SoapObj projRef = header.newObject(PROJECT_REF);
				projRef.addProperty(PROJECT_ID, proj.getServerId());
				projRef.addProperty(PROJECT_TYPE, proj.getRefType());
			}
		} else if(report.isNFC()){
			if (report.getNfcProjectType() == ProjectType.BUCHUNGSKATEGORIE) {
				header.addProperty(ACCOUNTING_CATEGORY, report.getNfcProjectServerId());
			} else {
				final SoapObj projRef = header.newObject(PROJECT_REF);
				projRef.addProperty(PROJECT_ID, report.getNfcProjectServerId());
				projRef.addProperty(PROJECT_TYPE, ProjectTypeHelper.toServerString(report.getNfcProjectType()));
			}
		}

		proj.close();
	}

	/**
	 * Any response counts as success, so the report and its images are removed locally right after
	 * upload.
	 */
	@Override
	public Boolean onResponse(final SoapObject response) {
		deleteImages(reportId);

		ReportEditor.delete(context, reportId);
		return true;
	}

	private void deleteImages(final long reportId2) {
		final ImageCursor imageCursor = ImageQuery.byReportId(reportId2).execute(context);
		while (imageCursor.moveToNext()) {
			ImgUtil.deleteFileById(imageCursor.getId());
		}

		imageCursor.close();
		// Files are deleted first because their ids are read from the rows this call removes.
		ImageEditor.deleteByReportId(context, reportId2);
	}

	@Override
	protected String getAction() {
		return "setBuchungsdaten";
	}
}
