/*
 * Records NFC time bookings for an employee identified by a scanned tag. The last booking per
 * employee UUID is kept as Gson JSON in the "App.LastReport" preferences. doReportingForTag uses
 * it to reject repeat scans within two minutes and to choose START or END. Each booking writes the
 * last-report entry, a report row and a logged-report row, and requests a report upload. The
 * project id, project type and location live in fields of the shared singleton. They are set
 * before the booking and reused by later calls until replaced, and init must run before any
 * preference access.
 */
package de.bradetor.mobil.zeit.ui.nfc;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTag;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.enums.SyncState;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportEditor;
import de.bradetor.mobil.zeit.data.nfc.LastReport;
import de.bradetor.mobil.zeit.data.nfc.ReportingStatus;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextCursor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.sync.SyncManager;
import de.bradetor.mobil.zeit.util.DriverUtil;

import java.util.Calendar;
import java.util.Date;

public class NFCReportHelper {

    /**
     * Two scans of the same employee closer together than this many milliseconds (120000) count as
     * a duplicate.
     */
    public final static int TWO_MINUTES = 120 * 1000;
    /**
     * Created eagerly, so all callers share one instance and its project, type and location
     * fields.
     */
    private static NFCReportHelper ourInstance = new NFCReportHelper();
    /**
     * Set only by init, so getLastReport and setLastReport need init to have run first.
     */
    private SharedPreferences mSharedPreferences;
    private Gson mGson = new Gson();
    private Context mContext;

    /**
     * Set by setProjectServerId and copied into every report and log entry until changed.
     */
    private String projectServerId;

    /**
     * Set by setReportServerProjectTyp. It is stored on each report and picks which unknown-title
     * text the log entry uses.
     */
    private ProjectType reportServerProjectTyp;

    public static NFCReportHelper getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("App.LastReport", Context.MODE_PRIVATE);
    }

    /**
     * Gets last report of the employee
     *
     * @param employeeUUID
     * @return null if no report was found
     */
    public LastReport getLastReport(String employeeUUID) {
        // The key is the employee UUID; with no entry the default "" makes Gson return null, which
        // callers treat as having no last report.
        String value = mSharedPreferences.getString(employeeUUID, "");
        return mGson.fromJson(value, LastReport.class);
    }

    /**
     * Save last Report
     *
     * @param lastReport
     */
    public void setLastReport(LastReport lastReport) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // commit writes synchronously, so a following getLastReport for the same employee already
        // sees the new entry.
        editor.putString(lastReport.getEmployeeId(), mGson.toJson(lastReport));
        editor.commit();
    }

    /**
     * Picks the booking type from the employee's last report. A START earlier on the same day
     * leads to END. Any other last type, or a START from an earlier day, leads to START. For
     * example, START at 08:00 and a scan at 16:00 gives END, while END at 16:00 and a scan the
     * next morning gives START.
     */
    public ReportingStatus doReportingForTag(MitarbeiterZeitNFCTag tag, Location location) {
        // Kept in a field because createNewLastReport reads the coordinates from it rather than
        // from a parameter.
        this.location = location;
        ReportingStatus reportStatus = ReportingStatus.FAILURE;
        LastReport lastReport = getLastReport(tag.getUuid());
        if (lastReport != null) {
            ReportType reportType = lastReport.getReportType();
            Date currentTimestamp = new Date();
            Calendar currentTimestampCalendar = Calendar.getInstance();
            currentTimestampCalendar.setTime(currentTimestamp);

            // The duplicate check comes first and returns before anything is stored, so the
            // previous last report stays unchanged.
            if (checkForMultipleReports(currentTimestampCalendar.getTimeInMillis(),
                                        lastReport.getTimestamp()
            )) {
                return ReportingStatus.MULTIPLE;
            }
            boolean sameDay = checkIfSameDay(
                currentTimestampCalendar.getTimeInMillis(),
                lastReport.getTimestamp()
            );

            switch (reportType) {
                case START: // if last was start and next one is the same day --> end report creation
                    if (sameDay) {
                        reportStatus = createNewLastReport(tag, ReportType.END);
                    } else {
                        reportStatus = createNewLastReport(tag, ReportType.START);
                    }
                    break;
                case END:
                    reportStatus = createNewLastReport(tag, ReportType.START);
                    break;
                case PAUSE:
                    reportStatus = createNewLastReport(tag, ReportType.START);
                    break;
                case DRIVE:
                    reportStatus = createNewLastReport(tag, ReportType.START);
                    break;
            }

        } else {// if lastReport is null (first report, no reportType stored) the default is start
            reportStatus = createNewLastReport(tag, ReportType.START);

        }

        return reportStatus;
    }

    /**
     * Compares year and day of year in the default time zone, so 23:59 and 00:01 on the next day
     * are different days.
     */
    private boolean checkIfSameDay(long currentTimestamp, long lastReportTimeStamp) {
        Calendar currentNFCTimeStamp = Calendar.getInstance();
        Calendar lastReportTimeStampCalendar = Calendar.getInstance();
        currentNFCTimeStamp.setTimeInMillis(currentTimestamp);
        lastReportTimeStampCalendar.setTimeInMillis(lastReportTimeStamp);

        return (currentNFCTimeStamp.get(Calendar.YEAR) == lastReportTimeStampCalendar.get(Calendar.YEAR)) && (currentNFCTimeStamp
            .get(Calendar.DAY_OF_YEAR) == lastReportTimeStampCalendar.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Only saves the new last report in the SharedPreferences, but neither in the database nor starts the sync
     *
     * @param tag
     * @param reportServerId
     * @return
     */
    public ReportingStatus justCreateNewLastReport(MitarbeiterZeitNFCTag tag,
                                                   String reportServerId,
                                                   ReportType reportType
    ) {
        // Updates only the preferences entry; no report row is created and no sync is requested.
        LastReport lastReport = new LastReport();
        // fill report
        lastReport.setTimestamp(System.currentTimeMillis());
        lastReport.setLastReportId(reportServerId);
        lastReport.setEmployeeId(tag.getUuid());
        lastReport.setReportType(reportType);
        // save last report GSON
        setLastReport(lastReport);
        return ReportingStatus.SUCCESS;
    }

    /**
     * Set in doReportingForTag and read by createNewLastReport; a direct call to
     * createNewLastReport uses whatever location was stored last.
     */
    private Location location;

    private boolean checkForMultipleReports(long currentTimestamp, long lastReportTimeStamp) {
        // For example, a last report at 10:00:00 and a scan at 10:01:30 give 90000 ms, which is
        // below 120000 and so counts as a duplicate; a negative delta also counts.
        long delta = currentTimestamp - lastReportTimeStamp;
        return delta < TWO_MINUTES;
    }

    /**
     * Creates new lastReport and report entries in the database and starts the sync
     * @param tag
     * @param reportServerId
     * @return
     */
    public ReportingStatus createNewLastReport(MitarbeiterZeitNFCTag tag,
                                               String reportServerId,
                                               ReportType type
    ) {

        // fill report
        LastReport lastReport = new LastReport();
        // The preferences entry is written before the database rows, so it is already updated even
        // if the inserts below fail.
        lastReport.setTimestamp(System.currentTimeMillis());
        lastReport.setLastReportId(reportServerId);
        lastReport.setEmployeeId(tag.getUuid());
        lastReport.setReportType(type);
        // save last report GSON
        setLastReport(lastReport);
        // fill Report table in the DB
        ReportEditor reportEditor = ReportEditor.create();
        LoggedReportEditor loggedReportEditor = LoggedReportEditor.create();
        long reportId;

        Date timeStamp = new Date();
        // Without a location, latitude, longitude and accuracy are stored as 0.
        float latitude = 0;
        float longitude = 0;
        int accuracy = 0;
        if (location != null) {
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
            accuracy = (int) location.getAccuracy();
        }

        // prepare report
        reportId = reportEditor
            //NFC info
            .setIsNFC(true)
            .setNfcEmployeeServerId(tag.getUuid())
            .setNfcProjectServerId(projectServerId)
            .setNfcReportTextServerId(reportServerId)
            .setNfcProjectType(reportServerProjectTyp)
            //info server id of vorgang should be null
            .setProjectServerId(null)
            .setReportTextServerId(null) //info server id of reportText should be null
            //local values
            .setDate(timeStamp)
            .setAccuracy(accuracy)
            .setLatitiude(latitude)
            .setLongitude(longitude)
            .setDriverId(DriverUtil.NOBODY_ID)
            .setManuallyRecorded(false)
            .setNotes(null) // not available in NFC report
            .setSyncState(SyncState.NEED_TO_SYNC)
            .commit(mContext);

        // insert loggedreport
        String reportText = getReportsTextTitleByServerId(lastReport);
        // Project number and title start empty and are filled only when the project server id
        // matches a local project row.
        String vorgangNr = "";
        String title = "";
        ProjectCursor projectCursor = ProjectQuery.byServerId(projectServerId)
            .execute(mContext);
        if (projectCursor.moveToFirst()) {
            vorgangNr = projectCursor.getProjectNumber();
            title = projectCursor.getTitle();
        }
        projectCursor.close();

        // An empty or unmatched project title becomes a placeholder text, chosen by whether the
        // project type is BUCHUNGSKATEGORIE.
        if (TextUtils.isEmpty(title)) {
            if (reportServerProjectTyp == ProjectType.BUCHUNGSKATEGORIE) {
                title = mContext.getString(R.string.unknown_buchungskategorie);
            } else {
                title = mContext.getString(R.string.unknown_vorgang);
            }
        }

        // prepare log entry
        loggedReportEditor.setEmployees(tag.getFirstname() + " " + tag.getName())
            .setEmployeeCount(1)
            .setDate(timeStamp)
            .setProjectServerId(projectServerId)
            .setProjectNumber(vorgangNr)
            .setProjectTitle(title)
            .setProjectType(reportServerProjectTyp)
            .setLatitude(latitude)
            .setLongitude(longitude)
            .setReportId(reportId) // report id
            .setReportText(reportText)
            .setReportType(type)
            .setNotes(null)
            .commit(mContext);

        // request upload of the new report
        SyncManager mSyncManager = new SyncManager(mContext);
        // The upload is requested whether or not the report insert succeeded.
        mSyncManager.requireSync(SyncManager.SyncType.PUT_REPORT);
        // The editor's commit result of -1 is treated as a failed insert.
        return reportId != -1 ? ReportingStatus.SUCCESS : ReportingStatus.FAILURE;
    }

    /**
     * Maps START to the tag's begin id and END to its end id; any other type keeps the empty id.
     */
    public ReportingStatus createNewLastReport(MitarbeiterZeitNFCTag tag, ReportType reportType) {

        String lastReportId = "";
        switch (reportType) {
            case START:
                lastReportId = tag.getReportServerIds().getBegin();
                break;
            case END:
                lastReportId = tag.getReportServerIds().getEnd();
                break;
        }
        return createNewLastReport(tag, lastReportId, reportType);
    }

    /**
     * @param lastReport
     * @return the report text title, else the capitalized report type name, else the last report id
     */
    public String getReportsTextTitleByServerId(LastReport lastReport) {
        // Resolves the stored report id to a local report-text title.
        ReportTextQuery reportTextQuery = (ReportTextQuery) ReportTextQuery.byServerId(lastReport.getLastReportId());
        ReportTextCursor reportTextCursor = (ReportTextCursor) reportTextQuery.execute(mContext);
        String reportTitle = null;
        if (reportTextCursor.moveToFirst()) {
            reportTitle = reportTextCursor.getParcelableInstance().getTitle();
        }
        reportTextCursor.close();

        if (reportTitle != null) {
            return reportTitle;
        } else {
            String report = lastReport.getReportType().toString();
            // With no title, the type string is capitalized, for example START becomes "Start"; a
            // string of two characters or fewer falls back to the stored report id.
            if (!TextUtils.isEmpty(report) && report.length() > 2) {
                String firstLetter = report.substring(0, 1);
                return firstLetter.toUpperCase() + report.substring(1).toLowerCase();
            }
            return lastReport.getLastReportId();
        }

    }

    /**
     * Returns the type of the matching report text, or null when no local row has that server id.
     */
    public ReportType getReportsTextTypeByServerId(String lastReportId) {
        ReportTextQuery reportTextQuery = (ReportTextQuery) ReportTextQuery.byServerId(lastReportId);
        ReportTextCursor reportTextCursor = (ReportTextCursor) reportTextQuery.execute(mContext);
        ReportType reportType = null;
        if (reportTextCursor.moveToFirst()) {
            reportType = reportTextCursor.getParcelableInstance().getType();
        }
        reportTextCursor.close();

        return reportType;
    }

    /**
     * Must be set before a booking; the value stays for all later bookings on the shared instance.
     */
    public void setProjectServerId(String projectServerId) {
        this.projectServerId = projectServerId;
    }

    /**
     * Like the project id, this stays set for later bookings until replaced.
     */
    public void setReportServerProjectTyp(ProjectType projectTyp) {
        this.reportServerProjectTyp = projectTyp;
    }
}
