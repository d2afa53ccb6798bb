/*
 * Lets an admin pick an employee and write that employee's data to an NFC tag, erase a tag, or
 * read a tag back and show its contents. The picked employee comes back from EmployeeActivity
 * through onActivityResult. Two loaders fill the default start and end report-text spinners. The
 * Write and Read buttons set mNFCMode. Later tag intents reach onNewIntent, which passes them with
 * that mode to NFCManager. NFCManager then reports back through the listener set up in onCreate. A
 * ContentObserver on the employees URI re-queries the selected employee while the screen is
 * resumed, so edits or deletions show up at once.
 */
package de.bradetor.mobil.zeit.ui.nfc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTag;
import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTagConverter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.nfc.NFCMode;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextCursor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.manager.NFCManager;
import de.bradetor.mobil.zeit.manager.NFCWriteToTagException;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.reports.ReportTextAdapter;
import de.bradetor.mobil.zeit.util.ActionBarNavigationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity to select an employee and read/write/erase nfc tags for that employee
 */
public class NFCAdminActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Passed to mActionBarUtil.selectNavigationItem in onResume to mark this screen in the
     * navigation.
     */
    public static final String SECTION = "NFCAdmin";

    /**
     * Bundle key under which onSaveInstanceState stores the selected employee and onCreate reads
     * it back.
     */
    public static final String EMPLOYEE = "employee";

    /**
     * Loader id for the start-type report texts; the three loader callbacks switch on it, so it
     * must differ from REPORT_TEXT_END_ID.
     */
    public static final int REPORT_TEXT_START_ID = 11111;

    /**
     * Loader id for the end-type report texts, used the same way as REPORT_TEXT_START_ID.
     */
    public static final int REPORT_TEXT_END_ID = 222222;

    /**
     * Request code for the employee picker; onActivityResult ignores results with any other code.
     */
    public int SELECT_EMPLOYEE = 5123;

    /**
     * Null means no employee is chosen, and the Write button then erases the tag with "{}" instead
     * of writing employee data; it is changed only through updateUi.
     */
    private Employee selectedEmployee = null;

    private TextView txtSelectEmployee;

    private TextView mSelectedEmployeeHint;

    private Spinner spinnerDefaultStart;

    private Spinner spinnerDefaultEnd;

    private ContentObserver employeeObserver;

    private ReportTextAdapter startAdapter;

    private ReportTextAdapter endAdapter;

    private ProgressDialog mProgressDialog;

    /**
     * Current NFC action. The buttons set it to READ or WRITE, and a finished read, a write, a
     * write error or Cancel set it back to NONE. onNewIntent hands it to NFCManager.handleIntent.
     */
    private NFCMode mNFCMode = NFCMode.NONE;

    private ActionBarNavigationUtil mActionBarUtil;

    private CheckBox checkboxAllowManualTime;

    private TextView txtAllowManualTimeHint;

    private NFCManager mNFCManager;

    /**
     * Converts MitarbeiterZeitNFCTag objects to and from the string stored on the tag, for both
     * writing and the read dialog.
     */
    private MitarbeiterZeitNFCTagConverter tagConverter = new MitarbeiterZeitNFCTagConverter();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null employee is saved; on restore a missing key gives null, and
        // updateUi(null) shows the choose prompt again.
        if (selectedEmployee != null) {
            outState.putParcelable(EMPLOYEE, selectedEmployee.getParcelableInstance());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_admin);
        mActionBarUtil = new ActionBarNavigationUtil(this);
        LinearLayout selectEmployee = (LinearLayout) findViewById(R.id.select_employee);
        selectEmployee.setOnClickListener(v -> startActivityForResult(EmployeeActivity.newIntent(NFCAdminActivity.this), SELECT_EMPLOYEE));

        txtSelectEmployee = findViewById(R.id.label_employee);
        mSelectedEmployeeHint = findViewById(R.id.label_employee_hint);
        spinnerDefaultStart = findViewById(R.id.spinner_default_start);
        spinnerDefaultEnd = findViewById(R.id.spinner_default_end);
        checkboxAllowManualTime = findViewById(R.id.checkbox_allowTime);
        // The same preference flag controls both the checkbox and its hint. INVISIBLE keeps their
        // layout space when the flag is false.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "App.Preferences", MODE_PRIVATE);
        checkboxAllowManualTime.setVisibility(sharedPreferences.getBoolean(
                "App.AllowManualTimeRecording", false) ? View.VISIBLE : View.INVISIBLE);
        txtAllowManualTimeHint = findViewById(R.id.txt_manual_time_recording_hint);
        txtAllowManualTimeHint.setVisibility(sharedPreferences.getBoolean(
                "App.AllowManualTimeRecording", false) ? View.VISIBLE : View.INVISIBLE);

        Button clearEmployee = findViewById(R.id.clear_employee);
        // Clearing sets selectedEmployee to null, so the next Write erases the tag.
        clearEmployee.setOnClickListener((View v) -> updateUi(null));

        // With a null handler, onChange is not posted to the main thread, so checkEmployee is
        // moved onto the UI thread before it touches views.
        employeeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (selectedEmployee != null) {
                    NFCAdminActivity.this.runOnUiThread(NFCAdminActivity.this::checkEmployee);
                }
            }
        };

        Button buttonWrite = findViewById(R.id.btn_write);
        // WRITE is set before the request so the tag intent that follows in onNewIntent is handled
        // as a write.
        buttonWrite.setOnClickListener(v -> {
            mNFCMode = NFCMode.WRITE;
            if (selectedEmployee != null) {
                writeJsonToTag();
            } else {
                writeEmptyJsonToTag();
            }
        });

        Button btnReadNFC = findViewById(R.id.btn_read);
        btnReadNFC.setOnClickListener(v -> {
            // Read only arms READ mode and shows the waiting dialog; the tag itself is read when
            // its intent arrives in onNewIntent.
            mNFCMode = NFCMode.READ;
            showWaitingDialog();
        });
        mNFCManager = NFCManager.getManagerForActivity(this);

        mNFCManager.setNfcTagListener(new NFCManager.NfcTagListener() {
            @Override
            public void onReadNfcTag(String nfcTagMessage) {
                // "{}" is what an erase writes, so it and an empty message both count as an empty
                // tag; unlike the other branch, mNFCMode is not reset here, so the next tag is
                // still read.
                if (nfcTagMessage.equals("{}") || nfcTagMessage.equals("")) {
                    Toast.makeText(NFCAdminActivity.this, getResources().getString(R.string.empty_nfc_tag), Toast.LENGTH_SHORT).show();
                } else {
                    buildNCFTagObjectFromStringAndShowResultInDialog(nfcTagMessage);
                    mNFCMode = NFCMode.NONE;
                }
            }

            @Override
            public void onNfcTagHasBeenWritten() {
                // Writing and erasing both end here, so selectedEmployee decides whether the toast
                // says written or erased.
                if (selectedEmployee != null) {
                    Toast.makeText(NFCAdminActivity.this, R.string.successfully_written, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NFCAdminActivity.this, R.string.successfully_erased, Toast.LENGTH_LONG).show();
                }
                mNFCMode = NFCMode.NONE;
            }

            @Override
            public void onWriteNfcErrorListener(NFCWriteToTagException exception) {
                Log.e("pdszeit", "Exception in onWriteNfcErrorListener: " + exception.getMessage());
                Toast.makeText(NFCAdminActivity.this, R.string.nfc_tag_not_written, Toast.LENGTH_LONG).show();
                mNFCMode = NFCMode.NONE;
            }

            @Override
            public void onNfcTagRemoved() {

            }
        });
        initSpinner();

        // Restore runs last, after the views, listeners and adapters it relies on are set up.
        if (savedInstanceState != null) {
            Employee employee = (Employee) savedInstanceState.getParcelable(EMPLOYEE);
            updateUi(employee);
        }
    }

    /**
     * Parses the read string and shows every tag field in a dialog, or a toast if it cannot be
     * parsed. Begin and end report ids are shown as local report-text titles, and an id with no
     * local match is shown as the raw id.
     */
    private void buildNCFTagObjectFromStringAndShowResultInDialog(String nfcTagMessage) {
        MitarbeiterZeitNFCTag tag = tagConverter.deserialize(nfcTagMessage);
        if (tag != null) {
            View view = getLayoutInflater().inflate(R.layout.readnfc_dialog_layout, null);
            ((TextView) view.findViewById(R.id.txtFirstname)).setText(tag.getFirstname());
            ((TextView) view.findViewById(R.id.txtLastname)).setText(tag.getName());
            ((TextView) view.findViewById(R.id.txtuuid)).setText(tag.getUuid());
            ((TextView) view.findViewById(R.id.txtTimestamp)).setText(getDate(tag.getTimestamp(), "dd.MM.yyyy HH:mm:ss"));

            TextView txtDefaultBegin = view.findViewById(R.id.txtDefaultBegin);
            // A null begin or end id shows a fixed "not set" text instead of a lookup.
            if (tag.getReportServerIds().getBegin() != null) {
                txtDefaultBegin.setText(getReportsTextTitleByServerId(tag.getReportServerIds().getBegin()));
            } else {
                txtDefaultBegin.setText("- nicht gesetzt -");
            }
            TextView txtDefaultEnd = view.findViewById(R.id.txtDefaultEnd);
            if (tag.getReportServerIds().getEnd() != null) {
                txtDefaultEnd.setText(getReportsTextTitleByServerId(tag.getReportServerIds().getEnd()));
            } else {
                txtDefaultEnd.setText("- nicht gesetzt -");
            }
            ((TextView) view.findViewById(R.id.txtAllowManualTime)).setText(tag.isAllowManualTimeRecording() ? "true" : "false");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            builder.show();
        } else {
            //TODO string
            Toast.makeText(NFCAdminActivity.this, "Fehlerhafter Tag", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // restartLoader rather than initLoader reloads both spinner lists on each resume, so new
        // report texts appear after returning to the screen.
        LoaderManager.getInstance(this).restartLoader(REPORT_TEXT_START_ID, null, this);
        LoaderManager.getInstance(this).restartLoader(REPORT_TEXT_END_ID, null, this);
        // The true flag also delivers changes on child URIs below the employees URI, such as a
        // single employee row.
        getContentResolver().registerContentObserver(ContentUri.EMPLOYEES.getUri(), true,
            employeeObserver);
        mActionBarUtil.selectNavigationItem(SECTION);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the observer only runs while the screen is
        // in the foreground.
        getContentResolver().unregisterContentObserver(employeeObserver);
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The waiting dialog exists only in READ mode, so it is dismissed only then, as soon as a
        // tag intent arrives.
        if (mNFCMode == NFCMode.READ) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        mNFCManager.handleIntent(intent, mNFCMode);
    }

    private void writeEmptyJsonToTag() {
        if (mNFCManager != null) {
            // "{}" is the marker that onReadNfcTag treats as an empty tag.
            mNFCManager.writeToNfcTag("{}");
        }
    }

    private void writeJsonToTag() {
        // An empty spinner has no selected item, so getDefaultReportSafely gives null and nothing
        // is written; both defaults are required.
        String begin = getDefaultReportSafely(spinnerDefaultStart);
        String end = getDefaultReportSafely(spinnerDefaultEnd);
        if (begin == null || end == null) {
            Toast.makeText(
                this,
                getResources().getString(R.string.failure_no_default_report),
                Toast.LENGTH_SHORT
            ).show();
            return;
        }
        MitarbeiterZeitNFCTag.ReportServerIds reportServerIds = new MitarbeiterZeitNFCTag.ReportServerIds();
        reportServerIds.setBegin(begin);
        reportServerIds.setEnd(end);

        MitarbeiterZeitNFCTag tag = new MitarbeiterZeitNFCTag();
        tag.setFirstname(selectedEmployee.getFirstname());
        tag.setName(selectedEmployee.getLastname());
        tag.setReportServerIds(reportServerIds);
        // The write time is stored on the tag and shown later in the read dialog in dd.MM.yyyy
        // HH:mm:ss form.
        tag.setTimestamp(System.currentTimeMillis());
        tag.setUuid(selectedEmployee.getServerId());
        tag.setAllowManualTimeRecording(checkboxAllowManualTime.isChecked());

        String message = tagConverter.serialize(tag);
        // An empty serialized string is not written.
        if (mNFCManager != null && message.length() > 0) {
            mNFCManager.writeToNfcTag(message);
        }
    }

    @Nullable
    private String getDefaultReportSafely(Spinner spinner) {
        // Returns the server id of the selected ReportText, or null when the spinner has nothing
        // selected.
        return spinner.getSelectedItem() != null ? ((ReportText) spinner.getSelectedItem()).getServerId() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a missing data intent leaves the current selection as it is.
        if (requestCode == SELECT_EMPLOYEE && resultCode == RESULT_OK && data != null) {
            Employee selectedEmployee = (Employee) data.getParcelableExtra("Employee");
            updateUi(selectedEmployee);
        }
    }

    /**
     * Re-reads the selected employee by local id. A row that still exists refreshes the label with
     * current data, and a deleted row clears the selection. The cursor is closed in both branches.
     */
    private void checkEmployee() {
        if (selectedEmployee != null) {
            EmployeeQuery query = (EmployeeQuery) EmployeeQuery.byId(selectedEmployee.getId());
            EmployeeCursor cursor = (EmployeeCursor) query.execute(this);
            if (cursor.moveToFirst()) {
                updateUi(cursor.getParcelableInstance());
            } else {
                updateUi(null);
            }
            cursor.close();
        } else {
            updateUi(null);
        }
    }

    /**
     * The only place selectedEmployee is assigned. A last name X and first name Y give the label
     * "X, Y", and the hint shows only while no employee is chosen.
     */
    private void updateUi(Employee employee) {
        this.selectedEmployee = employee;
        if (this.selectedEmployee != null) {
            String employeeString = String.format("%s, %s",
                                                  this.selectedEmployee.getLastname(),
                                                  this.selectedEmployee.getFirstname()
            );

            txtSelectEmployee.setText(employeeString);
            mSelectedEmployeeHint.setVisibility(View.INVISIBLE);
        } else {
            txtSelectEmployee.setText(R.string.choose_employee);
            mSelectedEmployeeHint.setVisibility(View.VISIBLE);
        }
    }

    private void showWaitingDialog() {
        // A new dialog is built on each Read press and replaces the reference onNewIntent later
        // dismisses.
        mProgressDialog = new ProgressDialog(NFCAdminActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.please_attach_tag));
        mProgressDialog.setTitle(getResources().getString(R.string.please_wait));
        // Back cannot close the dialog. The Cancel button closes it through the default button
        // dismissal and resets mNFCMode to NONE.
        mProgressDialog.setCancelable(false);
        // The listener only resets the mode; the button click itself closes the dialog.
        mProgressDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            (DialogInterface.OnClickListener) (dialog, which) -> {
                mNFCMode = NFCMode.NONE;
            }
        );
        mProgressDialog.show();
    }

    /**
     * Formats in the device's default time zone and locale; for example 0 ms with a UTC default
     * zone gives "01.01.1970 00:00:00" for the pattern used here.
     */
    private static String getDate(long milliSeconds, String dateFormat) {
        // Create a formatter for displaying the date in the specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Both adapters start without a cursor until onLoadFinished swaps one in.
     */
    private void initSpinner() {
        startAdapter = new ReportTextAdapter(this);
        endAdapter = new ReportTextAdapter(this);
        spinnerDefaultStart.setAdapter(startAdapter);
        spinnerDefaultEnd.setAdapter(endAdapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each id selects the report texts whose type column equals the id of ReportType.START or
        // ReportType.END; an unknown id yields null.
        switch (id) {
            case REPORT_TEXT_START_ID:
                return ReportTextQuery.all().where("type = ?", Integer.toString(ReportType.START.getId())).createLoader(this);
            case REPORT_TEXT_END_ID:
                return ReportTextQuery.all().where("type = ?", Integer.toString(ReportType.END.getId())).createLoader(this);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes each finished cursor to the adapter of its own spinner by loader id.
        switch (loader.getId()) {
            case REPORT_TEXT_START_ID:
                startAdapter.swapCursor(data);
                break;
            case REPORT_TEXT_END_ID:
                endAdapter.swapCursor(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor from the matching adapter so it no longer holds one the loader is
        // releasing.
        switch (loader.getId()) {
            case REPORT_TEXT_START_ID:
                startAdapter.swapCursor(null);
                break;

            case REPORT_TEXT_END_ID:
                endAdapter.swapCursor(null);
                break;
        }
    }

    /**
     * Looks up a report text by server id and returns its title, or the server id itself when no
     * local row matches.
     */
    public String getReportsTextTitleByServerId(String serverId) {
        ReportTextQuery reportTextQuery = (ReportTextQuery) ReportTextQuery.byServerId(serverId);
        ReportTextCursor reportTextCursor = (ReportTextCursor) reportTextQuery.execute(this);
        String title = serverId;
        if (reportTextCursor.moveToFirst()) {
          title = reportTextCursor.getParcelableInstance().getTitle();
        }
        reportTextCursor.close();
        return title;
    }
}
