/*
 * Runs the booking screen for the current report. On create it first sends the user to the splash
 * screen or to an on-site screen if stored preferences require it. Otherwise it wires each area of
 * the screen to the activity that edits it. update() reads the current report from ReportHelper,
 * fills the report text, time, project, employee and note views, and restarts the image loaders
 * that fill up to three thumbnails. Between onResume and onPause the activity listens to the time
 * ticker, to the event bus for location and report-text events, and to a content observer on the
 * reports URI that reruns update on the UI thread.
 */
package de.bradetor.mobil.zeit.ui.reports;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

import de.bradetor.mobil.commons.ui.splash.SplashActivity;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.image.ImageCursor;
import de.bradetor.mobil.zeit.data.image.ImageQuery;
import de.bradetor.mobil.zeit.data.notification.NotificationHelper;
import de.bradetor.mobil.zeit.data.notification.NotificationService;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.Report;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextCursor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.sync.SyncManager;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.SettingsActivity;
import de.bradetor.mobil.zeit.ui.employees.EmployeesActivity;
import de.bradetor.mobil.zeit.ui.nfc.NFCStationaryActivity;
import de.bradetor.mobil.zeit.ui.onsite.OnSiteReportActivity;
import de.bradetor.mobil.zeit.ui.projectdetails.ProjectDetailsActivity;
import de.bradetor.mobil.zeit.ui.projects.LocationFragment;
import de.bradetor.mobil.zeit.ui.projects.ProjectOverviewActivity;
import de.bradetor.mobil.zeit.util.ActionBarNavigationUtil;
import de.bradetor.mobil.zeit.util.BookingValidator;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.ImgUtil;
import de.bradetor.mobil.zeit.util.LocationChangedEvent;
import de.bradetor.mobil.zeit.util.ReportTextSelectedEvent;
import de.bradetor.mobil.zeit.util.TimeTicker;
import de.bradetor.mobil.zeit.util.TimeUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * This is the main screen of the app.
 * It shows, which project is selected, which employees are selected, and which type if booked currently, time and date
 * as well as all information, which are needed as meta data.
 */
public class ReportOverviewActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Name passed to the action bar helper in onResume, so this screen's navigation entry is shown
     * as selected.
     */
    public static final String SECTION = "Buchung";

    /**
     * Prefix of the intent actions built by newEditIntent and recognised by
     * checkAndApplyNotification.
     */
    private static final String NOTIFICATION = "NOTIFICATION";
    public static final int IMAGE_LOADER_ID = 35790;

    private ActionBarNavigationUtil actionBarUtil;

    private ViewGroup layoutEntry, layoutInfo, layoutEmployees, layoutBottom;

    private LocationFragment locationFragment;

    private TextView txtProjectName, txtProjectNumber, txtProjectAddress, txtEmployees, txtTime, txtDate, txtPhotos, txtNote;
    private ImageView img1, img2, img3;
    private View viewType;
    private Button btnReport, btnReportText;
    private View datetime;

    /**
     * Formats the remaining distance as a whole number with half-up rounding; it is set up in
     * onCreate.
     */
    private DecimalFormat df;

    /**
     * Last location received from a LocationChangedEvent, null until the first event arrives; it
     * is passed to the booking validator when the report button is checked.
     */
    private Location myLocation;
    private BookingValidator bookingValidator;
    private TimeTicker ticker;
    /**
     * Project row of the current report, set by update, or null when the report's project server
     * id matches no row; updateReportButton reads its address radius.
     */
    private Project project;
    /**
     * Reruns update whenever the reports content URI changes; it is registered only between
     * onResume and onPause.
     */
    private ContentObserver reportChangeObserver;

    /**
     * The intent has no action, so checkAndApplyNotification ignores it.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ReportOverviewActivity.class);
    }

    /**
     * The report id is carried in the action, not in an extra, so intents for different reports
     * differ under Intent.filterEquals; for reportId 42 the action is NOTIFICATION_42.
     */
    public static Intent newEditIntent(Context context, long reportId) {
        Intent intent = new Intent(context, ReportOverviewActivity.class);
        intent.setAction(NOTIFICATION + "_" + reportId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an accepted EULA, the user is sent to the splash screen and this activity
        // finishes; the return skips all layout and listener setup.
        if (!getSharedPreferences("App.Preferences", MODE_PRIVATE).getBoolean("App.EulaAccepted", false)) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The same redirect applies until the app has been initialised.
        if (!getSharedPreferences("App.Preferences", MODE_PRIVATE).getBoolean("App.AppIsInitialized", false)) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // On a device used on site, the NFC stationary screen or the on-site report screen
        // replaces this one, and finish keeps this activity out of the back stack.
        if (getSharedPreferences("App.Preferences", MODE_PRIVATE).getBoolean("App.UseDeviceOnSite", false)) {
            if (getSharedPreferences("App.Preferences", MODE_PRIVATE).getBoolean("App.UseNFCSupport", false)) {
                startActivity(new Intent(this, NFCStationaryActivity.class));
            } else {
                startActivity(new Intent(this, OnSiteReportActivity.class));
            }
            finish();
            return;
        }

        setContentView(R.layout.activity_report_overview);

        df = new DecimalFormat("#");
        // With the "#" pattern, 1500 m is shown as 1.5 km, which rounds half up to "2"; 499.5 m
        // becomes "500".
        df.setRoundingMode(RoundingMode.HALF_UP);

        btnReportText = (Button) findViewById(R.id.btn_report_text);

        datetime = findViewById(R.id.datetime);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtDate = (TextView) findViewById(R.id.txt_date);

        layoutEntry = (ViewGroup) findViewById(R.id.layout_entry);
        layoutInfo = (ViewGroup) findViewById(R.id.layout_info);
        txtProjectName = (TextView) findViewById(R.id.txt_project_name);
        txtProjectNumber = (TextView) findViewById(R.id.txt_project_number);
        txtProjectAddress = (TextView) findViewById(R.id.txt_project_address);

        layoutEmployees = (ViewGroup) findViewById(R.id.layout_employees);
        txtEmployees = (TextView) findViewById(R.id.txt_employees);

        viewType = findViewById(R.id.view_type);

        layoutBottom = (ViewGroup) findViewById(R.id.layout_bottom);
        txtPhotos = (TextView) findViewById(R.id.txt_photos);
        txtNote = (TextView) findViewById(R.id.txt_note);

        // Each image slot is an included layout whose inner view has the id img_squared; the
        // loader callbacks show or hide the parent of that view.
        img1 = (ImageView) findViewById(R.id.img1).findViewById(R.id.img_squared);
        img2 = (ImageView) findViewById(R.id.img2).findViewById(R.id.img_squared);
        img3 = (ImageView) findViewById(R.id.img3).findViewById(R.id.img_squared);

        btnReport = (Button) findViewById(R.id.btn_report);

        bookingValidator = new BookingValidator(this);

        btnReportText.setOnClickListener(b -> {
            ChooseReportTextDialog dialog = new ChooseReportTextDialog();
            try {
                // show throws IllegalStateException if the fragment transaction cannot be
                // committed, for example after the state has been saved; the exception is
                // swallowed, so the click then does nothing.
                dialog.show(getSupportFragmentManager(), "fragment_tag_choose_report_text_dialog");
            } catch (IllegalStateException e) { /* do nothing */
            }
        });

        // The date and time view opens the manual time screen only when manual recording is
        // allowed; otherwise it is disabled and cannot be clicked.
        boolean dateTimeChangeAllowed = getSharedPreferences("App.Preferences", MODE_PRIVATE).getBoolean("App.AllowManualTimeRecording", false);
        if (dateTimeChangeAllowed) {
            datetime.setOnClickListener(v -> startActivity(DatetimeSettingActivity.newIntent(this)));
        } else {
            datetime.setEnabled(false);
        }

        layoutEntry.setOnClickListener(v -> startActivity(ProjectOverviewActivity.newIntent(this)));

        layoutInfo.setOnClickListener(v -> {
            Report report = ReportHelper.getReport(ReportOverviewActivity.this);
            if (report != null) {
                // The report holds only the project's server id, so the local row is looked up to
                // get the id the details screen needs; the cursor is closed whether or not a row
                // was found.
                ProjectCursor cur = ProjectQuery.byServerId(report.getProjectServerId()).execute(ReportOverviewActivity.this);
                if (cur != null && cur.moveToFirst()) {
                    startActivity(ProjectDetailsActivity.newIntent(ReportOverviewActivity.this, cur.getId()));
                }
                if (cur != null) cur.close();
            }
        });

        layoutEmployees.setOnClickListener(v -> startActivity(EmployeesActivity.newIntent(ReportOverviewActivity.this)));
        layoutBottom.setOnClickListener(v -> startActivity(NoteActivity.newIntent(ReportOverviewActivity.this)));

        btnReport.setOnClickListener(v -> {
            // The current report is closed with the fragment's location, the analytics event is
            // sent, and a fresh report is begun. update then redraws the screen for the new, empty
            // report.
            ReportHelper.endCurrentReport(ReportOverviewActivity.this,
                    locationFragment.getLocation());
            sendEvent(EventCategory.REPORT, getString(R.string.ga_action_report_set));

            ReportHelper.beginNewReport(ReportOverviewActivity.this);

            update();
        });

        // This is assigned after the report button listener is set, but before any click can run,
        // so the listener finds it set.
        locationFragment = LocationFragment.getInstance(this);

        // onCreateLoader ignores the id, so both loaders run the same image query for the current
        // report id. update restarts both so that they follow a newly begun report.
        LoaderManager.getInstance(this).initLoader(35789, null, this);
        LoaderManager.getInstance(this).initLoader(IMAGE_LOADER_ID, null, this);

        actionBarUtil = new ActionBarNavigationUtil(this);

        // Shows the live time and date on each tick; update switches the ticker off while the
        // report has a fixed date.
        ticker = new TimeTicker() {
            @Override
            public void tick(Date date) {
                txtTime.setText(TimeUtil.TIME_FMT.format(date));
                txtDate.setText(TimeUtil.DATE_FMT.format(date));
            }
        };

        // The observer has no Handler, so onChange may arrive off the main thread; runOnUiThread
        // moves the view updates onto it.
        reportChangeObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                runOnUiThread(() -> update());
            }
        };

        // Handles a notification intent that launched the activity; onNewIntent handles ones that
        // arrive while it already exists.
        checkAndApplyNotification(getIntent());

        // A profile sync is requested as long as no first name has been stored.
        if (!getSharedPreferences("App.Preferences", MODE_PRIVATE).contains("App.UserFirstName")) {
            SyncManager syncManager = new SyncManager(this);
            syncManager.requireSync(SyncManager.SyncType.GET_PROFILE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkAndApplyNotification(intent);
    }

    private void checkAndApplyNotification(Intent intent) {
        // Beim Empfangen einer Notification handeln
        if (intent.getAction() == null) return;
        if (!intent.getAction().startsWith(NOTIFICATION)) return;

        try {
            // For the action NOTIFICATION_42 the second token is 42. That notification is hidden
            // and then applied, together with the projectId extra. A non-numeric token is only
            // logged.
            long id = Long.parseLong(intent.getAction().split("_")[1]);
            NotificationService.hideNotification(this, id);
            NotificationHelper.applyNotification(this, id, intent.getStringExtra("projectId"));
        } catch (NumberFormatException e) {
            Log.e("pds", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ticker.register(this);
        // A report must exist before update runs, because update does nothing when ReportHelper
        // returns null.
        if (ReportHelper.getReport(this) == null) {
            ReportHelper.beginNewReport(ReportOverviewActivity.this);
        }
        update();

        getContentResolver().registerContentObserver(ContentUri.REPORTS.getUri(), false, reportChangeObserver);

        actionBarUtil.selectNavigationItem(SECTION);
        PDSApplication.bus.register(this);
    }

    @Override
    public void onPause() {
        // Undoes each registration made in onResume, so no ticks, bus events or content changes
        // reach the paused screen.
        ticker.unregister(this);
        PDSApplication.bus.unregister(this);
        getContentResolver().unregisterContentObserver(reportChangeObserver);

        super.onPause();
    }

    private void calcCorrectNoteLineCount() {
        // Line count can only be computed after layout, when the height is known. For example, a
        // height of 200 px with 20 px padding at top and bottom leaves 160 px; at a line height of
        // 40 px that allows 4 lines.
        txtNote.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int noteFieldHeight = txtNote.getHeight() - txtNote.getPaddingTop() - txtNote.getPaddingBottom();
                int lineHeight = txtNote.getLineHeight();
                int lines = noteFieldHeight / lineHeight;
                txtNote.setMaxLines(lines);

                // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
                // earlier method name. Removing the listener makes it run once per call.
                if (Build.VERSION.SDK_INT < 16) {
                    txtNote.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    txtNote.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Subscribe
    public void handleEvent(LocationChangedEvent event) {
        // The location is stored for later checks, and the report button is re-evaluated at once
        // against it.
        myLocation = event.location;
        updateReportButton();
    }

    @Subscribe
    public void handleEvent(ReportTextSelectedEvent event) {
        String serverId = event.serverId;
        // The chosen text's server id is committed to the current report before the button's label
        // and icon are updated and updateReportButton runs its checks again.
        ReportEditor reportEditor = ReportHelper.getReportEditor(this);
        reportEditor.setReportTextServerId(serverId);
        reportEditor.commit(this);

        btnReportText.setText(event.title);
        setBtnReportTextDrawable(event.type);
        updateReportButton();
    }

    private void setBtnReportTextDrawable(ReportType type) {
        // A null type, or a type not listed in the switch, leaves the button without an end icon.
        Drawable drawable = null;
        if (type != null) {
            switch (type) {
                case START:
                    drawable = getResources().getDrawable(R.drawable.ic_action_playback_play);
                    break;
                case DRIVE:
                    drawable = getResources().getDrawable(R.drawable.ic_action_car);
                    break;
                case PAUSE:
                    drawable = getResources().getDrawable(R.drawable.ic_action_playback_pause);
                    break;
                case END:
                    drawable = getResources().getDrawable(R.drawable.ic_action_playback_stop);
                    break;
            }
        }
        btnReportText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        if (drawable != null) {
            // When an icon is present, the right padding is doubled; with a padding p the result
            // is p, p, 2p, p.
            int padding = getResources().getDimensionPixelSize(R.dimen.content_padding);
            btnReportText.setPadding(padding, padding, padding * 2, padding);
        }
    }

    public void updateReportButton() {
        // The checks run in a fixed order: report text, project, at least one employee, then
        // location. The first one that fails sets its message, disables the button and returns.
        if (!bookingValidator.isReportTextSet()) {
            btnReport.setEnabled(false);
            btnReport.setText("Keine Meldung ausgewählt");
            return;
        }

        if (project == null) {
            btnReport.setText("Kein Vorgang ausgewählt");
            btnReport.setEnabled(false);
            return;
        }

        if (!bookingValidator.isAtleastOneEmployeeSelected()) {
            btnReport.setText("Kein Mitarbeiter ausgewählt");
            btnReport.setEnabled(false);
            return;
        }

        if (!bookingValidator.isAllowedToBook(myLocation)) {
            // Float.MAX_VALUE here means no distance is known yet, so the button says the location
            // is still being determined.
            float min = bookingValidator.getSettingsAwareDistance(myLocation);
            if (min != Float.MAX_VALUE) {
                // The project's radius counts as already reached. For example, 1800 m minus a
                // radius of 300 m leaves 1500 m, shown as "2" km; 700 m minus 200 m leaves "500"
                // m. The value is clamped at 0.
                min = Math.max(min - project.getAddressRadius(), 0);
                String minStr;
                if (min >= 1000) {
                    minStr = df.format(min / 1000) + getString(R.string._km);
                } else {
                    minStr = df.format(min) + getString(R.string._m);
                }
                btnReport.setText("Noch " + minStr + " entfernt");
            } else {
                btnReport.setText(getString(R.string.location_is_determined));
            }
            btnReport.setEnabled(false);
            return;
        }

        btnReport.setText(R.string.send_report);
        btnReport.setEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_report_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the imprint item is handled here, and it opens the settings screen; every other
        // item goes to the superclass.
        if(item.getItemId() != R.id.action_imprint) return super.onOptionsItemSelected(item);
        startActivity(SettingsActivity.newIntent(this));
        return true;
    }

    public void update() {
        Report report = ReportHelper.getReport(this);
        if (report != null) {

            selectReportText(report);

            // A report date of 0 ms means no fixed time, so the live ticker runs. Any other date
            // is shown as fixed and the ticker is stopped.
            if (report.getDate().getTime() != 0) {
                ticker.setEnabled(false);
                txtTime.setText(TimeUtil.TIME_FMT.format(report.getDate()));
                txtDate.setText(TimeUtil.DATE_FMT.format(report.getDate()));
            } else {
                ticker.setEnabled(true);
            }

            ProjectCursor cur = ProjectQuery.byServerId(report.getProjectServerId()).execute(ReportOverviewActivity.this);
            if (cur.moveToFirst()) {
                txtProjectName.setText(cur.getTitle());
                String number = ProjectHelper.hasContent(cur.getNumber()) ? cur.getNumber() : "";
                // The number and the order number combine; for example, 12 and A7 give "12 (A7)",
                // and an empty number gives " (A7)".
                String orderNumber = ProjectHelper.hasContent(cur.getProjectNumber()) ? " (" + cur.getProjectNumber() + ")" : "";
                txtProjectNumber.setText(number + orderNumber);
                txtProjectAddress.setText(ProjectHelper.createProjectAddress(cur));
                ProjectHelper.setProjectTypeColors(cur, viewType);

                // The field and the validator get the same project, so the radius used for the
                // distance matches the one used to validate.
                project = cur.getParcelableInstance();
                bookingValidator.setProject(project);
            } else {
                txtProjectName.setText(getString(R.string.project_not_specified));
                txtProjectNumber.setText("");
                txtProjectAddress.setText("");
                viewType.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                // The validator and the field are cleared, so the report button then reports that
                // no project is chosen.
                bookingValidator.setProject(null);
                project = null;
            }

            // This runs only after project has been set or cleared above, so the project check
            // sees the current report's project.
            updateReportButton();
            cur.close();

            // The names of the report's employees are joined with ", "; when there are none, a
            // placeholder word is shown instead.
            EmployeeCursor employeeCursor = EmployeeQuery.byReport(report).execute(this);
            String emp = ReportHelper.getEmployeeNames(this, employeeCursor, ", ");
            employeeCursor.close();

            txtEmployees.setText(TextUtils.isEmpty(emp) ? "Niemand" : emp);

            layoutEmployees.setEnabled(true);
            layoutEmployees.setClickable(true);

            String notes = report.getNotes();
            txtNote.setText(TextUtils.isEmpty(notes) ? getString(R.string.notes_not_specified) : notes);

            // Each update adds a new one-shot layout listener, so the note's line limit follows
            // the note's current height.
            calcCorrectNoteLineCount();

            // Restarting recreates both loaders, so they query the images of whatever report is
            // current now.
            LoaderManager.getInstance(this).restartLoader(35789, null, this);
            LoaderManager.getInstance(this).restartLoader(IMAGE_LOADER_ID, null, this);
        }
    }

    private void selectReportText(Report report) {
        // With a server id set, the title and type come from the matching report text row. If no
        // row matches, the button keeps whatever text and icon it had before.
        if (report.getReportTextServerId() != null &&
                !report.getReportTextServerId().isEmpty()) {
            ReportTextCursor c = ReportTextQuery.byServerId(report.getReportTextServerId())
                    .execute(this);
            if (c.moveToFirst()) {
                btnReportText.setText(c.getTitle());
                setBtnReportTextDrawable(c.getType());
            }
            c.close();

        } else {
            btnReportText.setText(R.string.reporttext_not_specified);
            setBtnReportTextDrawable(null);
        }

        // The report-text state may have changed, so the button checks run again.
        updateReportButton();
    }


    /**
     * LoaderCallbacks
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The report id is read when the loader is created, and onLoadFinished casts the resulting
        // rows to ImageCursor.
        return ImageQuery.byReportId(ReportHelper.getReportId(this)).createLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        if (data != null) {
            ImageCursor imageCurs = (ImageCursor) data;
            // The count covers every image of the report, but only the first three get thumbnails.
            txtPhotos.setText(String.valueOf(imageCurs.getCount()));
            try {
                // Each slot takes the next row, or is hidden when there is none; for example, with
                // two images slots one and two are shown and slot three is hidden. If building a
                // thumbnail throws, the trace is printed and the slots after it keep their
                // previous state.
                if (imageCurs.moveToFirst()) {
                    img1.setImageBitmap(ImgUtil.getThumb(imageCurs));
                    ((ViewGroup) img1.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) img1.getParent()).setVisibility(View.GONE);
                }

                if (imageCurs.moveToNext()) {
                    img2.setImageBitmap(ImgUtil.getThumb(imageCurs));
                    ((ViewGroup) img2.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) img2.getParent()).setVisibility(View.GONE);
                }


                if (imageCurs.moveToNext()) {
                    img3.setImageBitmap(ImgUtil.getThumb(imageCurs));
                    ((ViewGroup) img3.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) img3.getParent()).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Bitmaps are dropped and all three slots hidden, so no thumbnail from a released cursor
        // stays on screen.
        img1.setImageBitmap(null);
        img2.setImageBitmap(null);
        img3.setImageBitmap(null);

        ((ViewGroup) img1.getParent()).setVisibility(View.GONE);
        ((ViewGroup) img2.getParent()).setVisibility(View.GONE);
        ((ViewGroup) img3.getParent()).setVisibility(View.GONE);
    }
}
