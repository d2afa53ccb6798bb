/*
 * Requests the device's profile from the SOAP server with the "getProfil" action and mirrors the
 * answer into local storage. onResponse drives the work: the user and app settings go into the
 * "App.Preferences" file and the employee table. Report texts, accounting categories (projects of
 * type BUCHUNGSKATEGORIE) and other employees are then upserted by server ID, and local rows whose
 * server ID was not delivered are deleted. The order matters because parseUser stores App.UserId,
 * which parseEmployees reads to keep the current user. The report field lets parseReportTexts
 * clear a selection that is about to be deleted. Listeners learn of the change through a
 * ProfileChangedEvent posted at the end.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.Converter;
import de.bradetor.mobil.commons.sync.SingleSyncTask;
import de.bradetor.mobil.commons.sync.SoapObj;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeEditor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectEditor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.data.report.ReportParcelable;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextCursor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextEditor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.sync.ProfileChangedEvent;
import de.bradetor.mobil.zeit.util.Capabilities;
import de.bradetor.mobil.zeit.util.QueryHelper;

import java.util.Date;
import java.util.LinkedList;

public class GetProfileTask extends BaseSyncTask {

    /**
     * Element names as the server sends them in the profile response; several share the value
     * "id", so the constants are interchangeable on the wire.
     */
    private static final String PROFILE = "profil";
    private static final String USER = "monteur";
    private static final String USER_ID = "id";
    private static final String USER_NUMBER = "personalnummer";
    private static final String USER_FIRSTNAME = "vorname";
    private static final String USER_LASTNAME = "nachname";
    private static final String REPORT = "meldungen";
    private static final String REPORT_ID = "id";
    private static final String REPORT_TITLE = "bezeichnung";
    private static final String REPORT_TYPE = "typ";
    private static final String REPORT_TYPE_START = "BEGINN";
    private static final String REPORT_TYPE_DRIVE = "FAHRT";
    private static final String REPORT_TYPE_PAUSE = "PAUSE";
    private static final String REPORT_TYPE_END = "ENDE";
    private static final String ACCOUNTING_CATEGORY = "buchungsKategorien";
    private static final String ACCOUNTING_CATEGORY_TITLE = "bezeichnung";
    private static final String ACCOUNTING_CATEGORY_PROJECT_NUMBER = "projektNummer";
    private static final String EMPLOYEE = "mitarbeiter";
    private static final String EMPLOYEE_ID = "id";
    private static final String FIRSTNAME = "vorname";
    private static final String LASTNAME = "nachname";
    private static final String PERSONNEL_NUMBER = "personalnummer";
    private static final String DELETE_PROJECTS_AFTER_DAYS = "vorgaengeLoeschenNachTagen";
    private static final String ALLOW_MANUAL_TIME_RECORDING = "zeiterfassungManuell";
    private static final String LOCATION_ACCURACY_FOR_BOOKING = "standortGenauigkeitBeimBuchen";
    private static final String END_REPORT_WITH_LOCATION_ACCURACY = "endeMeldungPruefen";
    private static final String ALWAYS_SHOW_ACCOUNTING_CATEGORIES = "buchungsKategorienImmerAnzeigen";
    private static final String USE_DEVICE_ON_SITE = "geraetStationaerVerwenden";
    private static final String NFCADMIN = "adminFuerNFC";
    private static final String USENFCSUPPORT = "nfcUnterstuetzungVerwenden";
    private static final String NFC_DEFAULT = "ncfDefault";
    private static final String NFC_DEFAULT_VORGANG = "vorgangRef";
    private static final String NFC_DEFAULT_VORGANG_ID = "vorgangID";
    private static final String NFC_DEFAULT_VORGANG_TYP = "vorgangTyp";
    private static final String NFC_DEFAULT_BUCHUNGS_KATEGORIE = "buchungskategorie";
    private static final String SEND_LOCATION_INFO = "standortInfoSenden";

    /**
     * Snapshot of the current report, taken in onResponse before parsing; it may be null, which
     * parseReportTexts handles.
     */
    private ReportParcelable report;

    public GetProfileTask(Context context) {
        super(context);
    }

    @Override
    protected String getAction() {
        return "getProfil";
    }

    @Override
    public SoapObject buildRequest() {
        // Mode 0 is Context.MODE_PRIVATE; parseUser writes this same preferences file and
        // parseEmployees reads it.
        SharedPreferences sharedPreferences = context.getSharedPreferences("App.Preferences", 0);
        // The hardware ID may be null, in which case the request sends "unknown" instead.
        String androidDeviceId = TelephonyManager.class.cast(context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // Sent as stored, so the request carries null if no device ID has been saved yet.
        String deviceId = sharedPreferences.getString("App.DeviceId", null);

        SoapObj request = new SoapObj(soapServerConfig.getSoapNamespace(), "getProfilRequest");
        request.addProperty("sessionID", "?");
        request.addProperty("deviceID", deviceId);
        request.addProperty("clientTyp", "AndroidClient");
        // Client time is the moment the request is built, formatted by Converter.
        request.addProperty("clientTime", Converter.convertDatetime(new Date()));
        request.addProperty("version", "1");
        request.addProperty("uniqueDeviceHardwareId", androidDeviceId == null ? "unknown" : androidDeviceId);

        return request;
    }

    @Override
    public Boolean onResponse(SoapObject response) throws SingleSyncTask.ResponseHandlingFailedException {

        // Without a "profil" element nothing local is changed, no event is posted and the task
        // reports false.
        if (!response.hasProperty(PROFILE)) {
            return false;
        }

        SoapObject profile = (SoapObject) response.getProperty(PROFILE);
        // Must be read before parseReportTexts runs, because that step compares the report's
        // selected text with the rows it deletes.
        report = ReportHelper.getReport(context);

        // parseUser must run before parseEmployees: it commits App.UserId, which parseEmployees
        // adds to the keep list so the current user is never deleted. Each step commits as it
        // goes, so an exception in a later step leaves earlier changes in place and skips the
        // event.
        parseUser(profile);
        parseReportTexts(profile);
        parseAccountingCategories(profile);
        parseEmployees(profile);

        // Reached only after all four parse steps have returned without throwing.
        notifyUI();

        return true;
    }

    private void notifyUI() {
        PDSApplication.bus.post(new ProfileChangedEvent());
    }

    private void parseUser(SoapObject profile) {
        SoapObject user = (SoapObject) profile.getProperty(USER);

        String userId = user.getPrimitivePropertyAsString(USER_ID);
        String personnelNumber = user.getPrimitivePropertySafelyAsString(PERSONNEL_NUMBER);
        String firstname = user.getPrimitivePropertySafelyAsString(USER_FIRSTNAME);
        String lastname = user.getPrimitivePropertySafelyAsString(USER_LASTNAME);

        // The user is stored in the same employee table as everyone else, found or created by
        // server ID.
        EmployeeEditor uEditor = getEmployeeEditor(userId);
        uEditor.setPersonnelNumber(personnelNumber);
        uEditor.setFirstname(firstname);
        uEditor.setLastname(lastname);

        uEditor.commit(context);

        // Integer.parseInt throws NumberFormatException for a missing or non-numeric value, and
        // onResponse does not catch it.
        int deleteProjectsAfterDays = Integer.parseInt(profile.getPrimitivePropertySafelyAsString(DELETE_PROJECTS_AFTER_DAYS));
        // A flag is true only for the exact text "true": "TRUE" or "1" give false.
        boolean allowManualTimeRecording = profile.getPrimitivePropertySafelyAsString(ALLOW_MANUAL_TIME_RECORDING).equals("true");
        // Stored as the raw string, with no parsing.
        String locationAccuracyForBooking = profile.getPrimitivePropertySafelyAsString(LOCATION_ACCURACY_FOR_BOOKING);
        boolean endReportWithLocationAccuracy = profile.getPrimitivePropertySafelyAsString(END_REPORT_WITH_LOCATION_ACCURACY).equals("true");
        boolean alwaysShowAccountingCategories = profile.getPrimitivePropertySafelyAsString(ALWAYS_SHOW_ACCOUNTING_CATEGORIES).equals("true");
        boolean useDeviceOnSite = profile.getPrimitivePropertySafelyAsString(USE_DEVICE_ON_SITE).equals("true");
        boolean sendLocationInfo = profile.getPrimitivePropertySafelyAsString(SEND_LOCATION_INFO).equals("true");

        // The user settings and the NFC settings share this one editor, so all of them are written
        // by the single commit below.
        SharedPreferences.Editor editor = context.getSharedPreferences("App.Preferences", 0).edit();
        editor.putString("App.UserId", userId)
                .putInt("App.DeleteProjectsAfterDays", deleteProjectsAfterDays)
                .putBoolean("App.AllowManualTimeRecording", allowManualTimeRecording)
                .putString("App.LocationAccuracyForBooking", locationAccuracyForBooking)
                .putBoolean("App.endReportWithLocationAccuracy", endReportWithLocationAccuracy)
                .putBoolean("App.AlwaysShowAccountingCategories", alwaysShowAccountingCategories)
                .putBoolean("App.UseDeviceOnSite", useDeviceOnSite)
                .putBoolean("App.SendLocationInfo", sendLocationInfo);

        // Must come before commit, since applyNFCSettings only adds to the editor and does not
        // commit.
        applyNFCSettings(profile, editor);
        editor.commit();
    }

    private void applyNFCSettings(SoapObject profile, SharedPreferences.Editor editor) {
        // On devices without NFC, the NFC keys are left with whatever values they already had.
        if (!Capabilities.NFC.isSupported()) {
            return;
        }
        boolean allowNFCAdministration = profile.getPrimitivePropertySafelyAsString(NFCADMIN).equals("true");
        boolean useNFCSupport = profile.getPrimitivePropertySafelyAsString(USENFCSUPPORT).equals("true");

        // When "ncfDefault" is absent, all three defaults stay null. putString with a null value
        // removes the key, so the earlier defaults are cleared.
        SoapObject defaultNCFSettings = profile.hasProperty(NFC_DEFAULT) ? (SoapObject) profile.getPropertySafely(NFC_DEFAULT) : null;

        String defaultBuchungskategorie = null;
        String defaultVorgangId = null;
        String defaultVorgangTyp = null;

        if (defaultNCFSettings != null) {
            defaultBuchungskategorie = defaultNCFSettings.getPrimitivePropertySafelyAsString(NFC_DEFAULT_BUCHUNGS_KATEGORIE);
            // Without "vorgangRef", the ID and type are cleared while the category can still be
            // set.
            SoapObject vorgang = defaultNCFSettings.hasProperty(NFC_DEFAULT_VORGANG) ? (SoapObject) defaultNCFSettings.getPropertySafely(NFC_DEFAULT_VORGANG) : null;

            if (vorgang != null) {
                defaultVorgangId = vorgang.getPrimitivePropertySafelyAsString(NFC_DEFAULT_VORGANG_ID);
                defaultVorgangTyp = vorgang.getPrimitivePropertySafelyAsString(NFC_DEFAULT_VORGANG_TYP);
            }
        }
        editor.putBoolean("App.AllowNFCAdministration", allowNFCAdministration)
                .putBoolean("App.UseNFCSupport", useNFCSupport)
                .putString("PREF_NFC_DEFAULT_VORGANG_ID", defaultVorgangId)
                .putString("PREF_NFC_DEFAULT_VORGANG_TYP", defaultVorgangTyp)
                .putString("PREF_NFC_DEFAULT_BUCHUNGSKATEGORIE", defaultBuchungskategorie);
    }

    private void parseAccountingCategories(SoapObject profile) throws SingleSyncTask.ResponseHandlingFailedException {
        // Collects every delivered ID, so that the cleanup below can delete the local categories
        // not among them.
        LinkedList<String> serverIds = new LinkedList<String>();
        foreach(profile, ACCOUNTING_CATEGORY, (element) -> {
            // Categories are keyed by their "id" element, read here through the USER_ID constant,
            // which has the same value.
            String serverId = element.getPrimitivePropertySafelyAsString(USER_ID);
            serverIds.add(serverId);

            ProjectEditor projectEditor = getProjectEditor(serverId);
            String title = element.getPrimitivePropertySafelyAsString(ACCOUNTING_CATEGORY_TITLE);
            String projectNumber = element.getPrimitivePropertySafelyAsString(ACCOUNTING_CATEGORY_PROJECT_NUMBER);
            projectEditor.setTitle(title);
            // A missing project number keeps the number an existing row already has, instead of
            // clearing it.
            if (projectNumber != null) {
                projectEditor.setProjectNumber(projectNumber);
            }
            projectEditor.setType(ProjectType.BUCHUNGSKATEGORIE);

            // Existing categories keep their last-used date; new ones start at Date(0), the 1970
            // epoch.
            if (projectEditor.isNew()) {
                projectEditor.setLastUsed(new Date(0));
            }
            projectEditor.setLastModified(new Date());
            projectEditor.setIsPermanent(true);
            projectEditor.commit(context);

        });

        // remove accounting categories the server no longer delivers
        ProjectCursor toDelete = QueryHelper.appendWhereNotIn(ProjectQuery.all()
                .where("type = " + ProjectType.BUCHUNGSKATEGORIE.getId()), "serverId", serverIds).execute(context);
        // The query is limited to the BUCHUNGSKATEGORIE type, so projects of other types are never
        // removed here.
        while (toDelete.moveToNext()) {
            ProjectEditor.delete(context, toDelete);
        }
        toDelete.close();
    }

    private void parseReportTexts(SoapObject profile) throws SingleSyncTask.ResponseHandlingFailedException {
        LinkedList<String> serverIds = new LinkedList<String>();
        // Each element is upserted by its server ID, and the ID is recorded for the cleanup below.
        foreach(profile, REPORT, (element) -> {
            String serverId = element.getPrimitivePropertySafelyAsString(REPORT_ID);
            serverIds.add(serverId);

            ReportTextEditor editor = getReportTextEditor(serverId);
            String title = element.getPrimitivePropertySafelyAsString(REPORT_TITLE);
            String type = element.getPrimitivePropertySafelyAsString(REPORT_TYPE);

            editor.setTitle(title);
            // A type outside BEGINN, FAHRT, PAUSE and ENDE leaves the editor's type unchanged.
            mapReportType(editor, type);

            editor.commit(context);
        });

        // remove report texts the server no longer delivers and unselect a removed one
        String currentlySelected = this.report == null ? "" : this.report.getReportTextServerId();
        // With no current report, currentlySelected is the empty string; a null selection is also
        // allowed by the check below.
        ReportTextCursor toDelete = QueryHelper.appendWhereNotIn(ReportTextQuery.all(), "serverId", serverIds).execute(context);
        while (toDelete.moveToNext()) {
            String serverId = toDelete.getServerId();
            // If the text being removed is the one the current report points to, the report's
            // selection is set to null first, so the report never refers to a deleted row.
            if (currentlySelected != null && currentlySelected.equals(serverId)) {
                ReportHelper.getReportEditor(context).setReportTextServerId(null).commit(context);
            }
            ReportTextEditor.delete(context, toDelete);
        }
        toDelete.close();
    }

    private void parseEmployees(SoapObject profile) throws SingleSyncTask.ResponseHandlingFailedException {
        LinkedList<String> serverIds = new LinkedList<String>();

        SharedPreferences sharedPreferences = context.getSharedPreferences("App.Preferences", 0);
        // Defaults to "" if no user ID was stored; parseUser has already committed it by the time
        // this runs.
        String currentUserId = sharedPreferences.getString("App.UserId", "");
        // Seeding the keep list with the current user stops the cleanup from deleting the user row
        // written by parseUser.
        serverIds.add(currentUserId);

        foreach(profile, EMPLOYEE, (element) -> {
            String serverId = element.getPrimitivePropertySafelyAsString(EMPLOYEE_ID);
            serverIds.add(serverId);

            EmployeeEditor editor = getEmployeeEditor(serverId);
            String personnelNumber = element.getPrimitivePropertySafelyAsString(PERSONNEL_NUMBER);
            String firstname = element.getPrimitivePropertySafelyAsString(FIRSTNAME);
            String lastname = element.getPrimitivePropertySafelyAsString(LASTNAME);

            editor.setPersonnelNumber(personnelNumber);
            editor.setFirstname(firstname);
            editor.setLastname(lastname);

            editor.commit(context);
        });

        // remove employees the server no longer delivers, keeping the current user
        EmployeeCursor toDelete = QueryHelper.appendWhereNotIn(EmployeeQuery.all(), "serverId", serverIds).execute(context);
        // Deletes every employee, other than the current user, whose server ID was not in this
        // response.
        while (toDelete.moveToNext()) {
            EmployeeEditor.delete(context, toDelete);
        }
        toDelete.close();
    }

    private void mapReportType(ReportTextEditor editor, String type) {
        // Switching on a null String throws NullPointerException, so a report element without
        // "typ" aborts the response handling.
        switch (type) {
            case REPORT_TYPE_START:
                editor.setType(ReportType.START);
                break;

            case REPORT_TYPE_DRIVE:
                editor.setType(ReportType.DRIVE);
                break;

            case REPORT_TYPE_PAUSE:
                editor.setType(ReportType.PAUSE);
                break;

            case REPORT_TYPE_END:
                editor.setType(ReportType.END);
                break;
        }
    }

    /**
     * Returns an editor for the existing row with this server ID, or a new editor preset with the
     * ID. The cursor is closed in both cases, and the caller must commit.
     */
    public ReportTextEditor getReportTextEditor(String serverId) {
        ReportTextCursor reportText = ReportTextQuery.byServerId(serverId).execute(context);
        try {
            if (reportText.moveToFirst()) {
                return reportText.edit();
            } else {
                return ReportTextEditor.create().setServerId(serverId);
            }
        } finally {
            reportText.close();
        }
    }

    /**
     * Same lookup-or-create pattern for projects; the caller sets the type and commits.
     */
    public ProjectEditor getProjectEditor(String serverId) {
        ProjectCursor project = ProjectQuery.byServerId(serverId).execute(context);
        try {
            if (project.moveToFirst()) {
                return project.edit();
            } else {
                return ProjectEditor.create().setServerId(serverId);
            }
        } finally {
            project.close();
        }
    }

    /**
     * Same lookup-or-create pattern for employees; it is used for the user and for each delivered
     * employee.
     */
    public EmployeeEditor getEmployeeEditor(String serverId) {
        EmployeeCursor employee = EmployeeQuery.byServerId(serverId).execute(context);
        try {
            if (employee.moveToFirst()) {
                return employee.edit();
            } else {
                return EmployeeEditor.create().setServerId(serverId);
            }
        } finally {
            employee.close();
        }
    }
}
