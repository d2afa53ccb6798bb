package de.bradetor.mobil.zeit.ui.nfc;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTag;
import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTagConverter;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.nfc.LastReport;
import de.bradetor.mobil.zeit.data.nfc.NFCMode;
import de.bradetor.mobil.zeit.data.nfc.ReportingStatus;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.manager.NFCManager;
import de.bradetor.mobil.zeit.manager.NFCWriteToTagException;
import de.bradetor.mobil.zeit.sync.ProfileChangedEvent;
import de.bradetor.mobil.zeit.ui.onsite.OnSiteReportActivity;
import de.bradetor.mobil.zeit.ui.projects.LocationFragment;
import de.bradetor.mobil.zeit.util.LocationAware;
import de.bradetor.mobil.zeit.util.ProjectTypeHelper;
import de.bradetor.mobil.zeit.util.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity for stationary NFC readers.
 *
 * Note: The states IDLE, INVALID_CONFIG and NO_NFC are not reset via handler; all other states return to IDLE after a delay.
 *
 * @see NFCManager
 */
public class NFCStationaryActivity extends FragmentActivity {

    /**
     * Durations in milliseconds. Each state delay is 10 * 1000 = 10000 ms.
     */
    private static final int SECOND = 1000;
    private static final int BEGIN_END = 10 * SECOND;
    private static final int MULTIPLE = 10 * SECOND;
    private static final int FAILURE = 10 * SECOND;

    /** Screen elements */
    private TextView line1, line2, defaultReport;
    private ImageView imgStatus, btnSpecialBooking, btnLog;
    private RelativeLayout background;

    private ProgressDialog nfcWaitingDialog;

    /** The NFC manager helps us using NFC functions. */
    private NFCManager nfcManager;

    /**
     * Read by the time receiver to decide whether the clock may be redrawn.
     */
    NFCScreenState screenState = NFCScreenState.IDLE;

    /** Formats the times to readable format for the watch. */
    private final SimpleDateFormat watchFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    BroadcastReceiver timeReceiver;

    private Handler currentStateHandler = new Handler();
    /**
     * One shared instance, so removeCallbacks in cancelCurrentStateHandler can match what
     * postDelayed queued.
     */
    private Runnable currentStateRunnable = () -> updateScreenState(NFCScreenState.IDLE);

    /**
     * Delay in ms for the reset of the current transient state. It keeps its old value while IDLE.
     */
    private int interval;

    /**
     * For serializing/deserializing an {@link MitarbeiterZeitNFCTag} to or from a string. @see {@link MitarbeiterZeitNFCTagConverter}
     */
    private MitarbeiterZeitNFCTagConverter tagConverter = new MitarbeiterZeitNFCTagConverter();

    private NFCMode nfcMode;

    public static Intent newIntent(Context context) {
        return new Intent(context, NFCStationaryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtil.hideSystemUI(this);
        setContentView(R.layout.activity_nfc_stationary);

        this.line1 = (TextView) findViewById(R.id.txt_line_1);
        this.line2 = (TextView) findViewById(R.id.txt_line_2);
        this.imgStatus = (ImageView) findViewById(R.id.img_status);
        this.defaultReport = (TextView) findViewById(R.id.txt_default_report);
        this.btnSpecialBooking = findViewById(R.id.btn_special_booking);
        this.btnLog = findViewById(R.id.btn_logs);
        this.background = findViewById(R.id.background);

        // The mode is set before the dialog opens, so the next tag read is routed to the special
        // booking.
        findViewById(R.id.btn_special_booking).setOnClickListener(v -> {
            nfcMode = NFCMode.SPECIAL_BOOKING;
            showWaitingDialog();
        });

        findViewById(R.id.btn_logs).setOnClickListener(v -> {
            nfcMode = NFCMode.READ_LOG;
            showWaitingDialog();
        });

        // Start getting the location as early as possible
        LocationFragment.getInstance(NFCStationaryActivity.this);

        // Shows the clock immediately. initScreen in onResume may then replace it with an error
        // state.
        updateScreenState(NFCScreenState.IDLE);

        // Keep display on as long as the app is in the foreground, the user doesn't have to tap the screen constantly
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initScreen() {
        // First, read the config and check of it is valid.
        // If not, display an error message
        if (!stationaryConfigIsValid()) {
            updateScreenState(NFCScreenState.INVALID_CONFIG);
            // No default report is shown while reporting is impossible.
            defaultReport.setVisibility(View.GONE);
            return;
        }

        if (!NFCManager.deviceHasNFC(this) || !NFCManager.nfcIsEnabled(this)) {
            updateScreenState(NFCScreenState.NO_NFC);
            defaultReport.setVisibility(View.GONE);
            return;
        }

        // The manager is created once and reused on later resumes.
        if (nfcManager == null) {
            setupNFCManager();
        }

        if (nfcMode == NFCMode.NONE) {
            nfcMode = NFCMode.READ;
        }

        defaultReport.setVisibility(View.VISIBLE);
    }

    /**
     * Checks if the configuration in {@link SharedPreferences} for stationary NFC readers is valid (= the reader has a project or category
     * set). If this is the case, the names of these are displayed locally.
     *
     * @return if at least one is set
     */
    private boolean stationaryConfigIsValid() {
        SharedPreferences prefs = getSharedPreferences("App.Preferences", MODE_PRIVATE);
        String defaultReportingProjectServerId = prefs.getString("PREF_NFC_DEFAULT_VORGANG_ID", "");
        String defaultProjectServerType = prefs.getString("PREF_NFC_DEFAULT_VORGANG_TYP", "");
        String defaultCategoryServerId = prefs.getString("PREF_NFC_DEFAULT_BUCHUNGSKATEGORIE", "");

        // A project needs both its id and its type, while a category needs only its id. If both
        // are configured, the project wins.
        boolean isAProjectSet = !TextUtils.isEmpty(defaultReportingProjectServerId) && !TextUtils.isEmpty(defaultProjectServerType);
        boolean isCategorySet = !TextUtils.isEmpty(defaultCategoryServerId);

        ProjectCursor selectedProject = null;
        String serverId = null;

        // First, we check if we use Vorgänge
        if (isAProjectSet) {
            ProjectType projectType = ProjectTypeHelper.fromServerString(defaultProjectServerType);
            serverId = defaultReportingProjectServerId;
            // This check also sets the project on the NFCReportHelper singleton, so it must run
            // before any reporting uses that helper.
            NFCReportHelper.getInstance().setProjectServerId(defaultReportingProjectServerId);
            NFCReportHelper.getInstance().setReportServerProjectTyp(projectType);
        }
        // Buchungskategorie (oberste Ebene) is selected
        else if (isCategorySet) {
            serverId = defaultCategoryServerId;
            NFCReportHelper.getInstance().setProjectServerId(defaultCategoryServerId);
            NFCReportHelper.getInstance().setReportServerProjectTyp(ProjectType.BUCHUNGSKATEGORIE);
        }

        // Load the name of the selected project (Vorgang/Buchungskategorie)
        if (serverId != null) {
            selectedProject = ProjectQuery.byServerId(serverId).execute(this);
            // An empty query result keeps the configuration valid but shows an "unknown" title
            // instead of the name.
            if (selectedProject.moveToFirst()) {
                defaultReport.setText(selectedProject.getTitle());
            }
            // Display an error if the project/category cannot be found.
            else if (isAProjectSet) {
                defaultReport.setText(R.string.unknown_vorgang);
            } else if (isCategorySet) {
                defaultReport.setText(R.string.unknown_buchungskategorie);
            }
            // Closed on both the found and the not-found path.
            selectedProject.close();
        }

        // Depends only on the preferences. A project that cannot be found locally still counts as
        // configured.
        return isAProjectSet || isCategorySet;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts in READ, so a special booking or log request chosen before leaving
        // the foreground is dropped.
        nfcMode = NFCMode.READ;
        initScreen();
        PDSApplication.bus.register(this);
    }

    @Override
    protected void onPause() {
        PDSApplication.bus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onProfileChange(ProfileChangedEvent event) {
        // Otto delivers on the posting thread, so view updates are moved to the UI thread.
        runOnUiThread(() -> {
            // show default state
            updateScreenState(NFCScreenState.IDLE);
            // Re-reads the configuration. If it is now invalid, INVALID_CONFIG replaces the IDLE
            // just shown.
            initScreen();
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System bars can reappear after dialogs or focus changes, so they are hidden again each
        // time.
        UiUtil.hideNavigationAndStatusBar(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Receiver for watching the Date and Time
        // The onReceive() method is called from the phones "minute-counter" every minute.
        this.timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only react to the time tick broadcast
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    // show the current time on the screen, unless we show something else right now
                    if (screenState == NFCScreenState.IDLE) {
                        // Only the time line is refreshed each minute. The date line changes only
                        // when IDLE is set again.
                        line1.setText(watchFormat.format(new Date()));
                    }
                }
            }
        };

        // Register the timeReceiver the system broadcasts
        this.registerReceiver(this.timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
    }

    /**
     * Initializes a new {@link NFCManager} object including a NFC TagListener. The NFC TagListener triggers the {@link MitarbeiterZeitNFCTag}
     * deserialization and {@link de.bradetor.mobil.zeit.data.nfc.LastReport} persisting.
     */
    private void setupNFCManager() {
        this.nfcManager = NFCManager.getManagerForActivity(this);
        this.nfcManager.setNfcTagListener(new NFCManager.NfcTagListener() {
            @Override
            public void onReadNfcTag(final String serializedNfcTag) {
                dismissWaitingDialog();
                // Show IDLE and drop any pending reset before handling the tag, so the delay of
                // the state this scan sets is not cut short by an earlier scan's timer. Dismiss
                // the dialog first, since a tag read also ends a special booking or log request.
                showIdleScreen();
                MitarbeiterZeitNFCTag nfcTag = tagConverter.deserializeAndValidate(serializedNfcTag);

                // The converter returns null for a tag that cannot be deserialized or fails
                // validation.
                if (nfcTag == null) {
                    updateScreenState(NFCScreenState.FAILURE, getResources().getString(R.string.report_hint_failure));
                    return;
                }

                // In NONE mode, set by INVALID_CONFIG and NO_NFC, the tag falls to default and is
                // ignored. SPECIAL_BOOKING and READ_LOG apply to one tag only and then fall back
                // to READ.
                switch (nfcMode) {
                    case READ:
                        processReporting(nfcTag);
                        break;
                    case SPECIAL_BOOKING:
                        startActivity(OnSiteReportActivity.newIntent(NFCStationaryActivity.this, nfcTag));
                        nfcMode = NFCMode.READ;
                        break;
                    case READ_LOG:
                        startActivity(LogActivity.newIntent(NFCStationaryActivity.this, nfcTag));
                        nfcMode = NFCMode.READ;
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNfcTagHasBeenWritten() {
                // This class reads only, so we can safely ignore this.
            }

            @Override
            public void onNfcTagRemoved() {

            }

            @Override
            public void onWriteNfcErrorListener(NFCWriteToTagException exception) {

            }
        });
    }

    private void showIdleScreen() {
        if (this.screenState != NFCScreenState.IDLE) {
            updateScreenState(NFCScreenState.IDLE);
            // Cancel after switching to IDLE. IDLE posts nothing, so this removes only the reset
            // left over from the previous state.
            cancelCurrentStateHandler();
        }
    }

    private void dismissWaitingDialog() {
        if (nfcWaitingDialog != null && nfcWaitingDialog.isShowing()) {
            nfcWaitingDialog.dismiss();
        }
    }

    /**
     * Updates the screen with the given next state.
     *
     * @param screenState
     *         The state to be set for the screen.
     */
    private void updateScreenState(NFCScreenState screenState) {
        // No hint. States that show one use the overload below.
        updateScreenState(screenState, "");
    }

    private void updateScreenState(NFCScreenState screenState, String hint) {
        this.screenState = screenState;

        switch (screenState) {
        // Error states get a red background and every other state blue. This runs before the
        // per-state switch for all states.
        case FAILURE:
        case INVALID_CONFIG:
        case NO_NFC:
            this.background.setBackgroundColor(getResources().getColor(R.color.background_red));
            break;
        default:
            this.background.setBackgroundColor(getResources().getColor(R.color.background_blue));
            break;
        }

        switch (screenState) {
        case BEGIN:
            line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            line2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            line1.setText(getString(R.string.report_welcome));
            line2.setText(hint);
            imgStatus.setImageResource(R.drawable.icon_come);
            interval = BEGIN_END;
            setButtonsVisibility(View.GONE);
            break;
        case END:
            line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            line2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            line1.setText(getString(R.string.report_bye));
            line2.setText(hint);
            imgStatus.setImageResource(R.drawable.icon_go);
            interval = BEGIN_END;
            setButtonsVisibility(View.GONE);
            break;
        case MULTIPLE:
            line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            line2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            line1.setText(getString(R.string.multiple_report));
            line2.setText(hint);
            imgStatus.setImageResource(R.drawable.icon_error);
            setButtonsVisibility(View.GONE);
            interval = MULTIPLE;
            break;
        case FAILURE:
            line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
            line2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            line1.setText(getString(R.string.nfc_tag_not_readable));
            line2.setText(hint);
            imgStatus.setImageResource(R.drawable.icon_error);
            interval = FAILURE;
            setButtonsVisibility(View.GONE);
            break;
        case INVALID_CONFIG:
            line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
            line2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            line1.setText(getString(R.string.failure_reporting_impossible));
            line2.setText(getString(R.string.failure_no_location_set));
            imgStatus.setImageResource(R.drawable.icon_error);
            interval = FAILURE;
            setButtonsVisibility(View.GONE);
            // Switching to NONE makes incoming tags ignored while reporting is impossible.
            nfcMode = NFCMode.NONE;
            break;
        case NO_NFC:
            line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            line2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            // Both cases share the same headline. Only the second line tells missing hardware
            // apart from NFC being switched off.
            if (!NFCManager.deviceHasNFC(this)) {
                line1.setText(getString(R.string.device_not_compatible));
                line2.setText(getString(R.string.error_no_nfc));
            } else {
                line1.setText(getString(R.string.device_not_compatible));
                line2.setText(getString(R.string.nfc_not_enabled));
            }
            imgStatus.setImageResource(R.drawable.icon_error);
            interval = FAILURE;
            setButtonsVisibility(View.GONE);
            nfcMode = NFCMode.NONE;
            break;
        case IDLE:
            line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 80);
            line2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            // IDLE sets no interval and posts no reset, so the clock stays until a tag is read.
            line1.setText(watchFormat.format(new Date(System.currentTimeMillis())));
            line2.setText(dateFormat.format(new Date(System.currentTimeMillis())));
            imgStatus.setImageResource(R.drawable.icon_clock);
            setButtonsVisibility(View.VISIBLE);
            break;
        }

        // Only the transient states schedule a return to IDLE. For example, BEGIN sets interval to
        // 10 * 1000 = 10000 ms. IDLE, INVALID_CONFIG and NO_NFC stay until something else changes
        // the state.
        if (screenState != NFCScreenState.IDLE && screenState != NFCScreenState.INVALID_CONFIG && screenState != NFCScreenState.NO_NFC) {
            currentStateHandler.postDelayed(this.currentStateRunnable, interval);
        }
    }

    private void playSound(int soundResource) {
        MediaPlayer mp = MediaPlayer.create(this, soundResource);
        mp.start();
    }

    /**
     * Sets either the "BEGIN" or "END" reporting mode (depends on the report type of the {@link de.bradetor.mobil.zeit.data.nfc.LastReport}).
     * This method is called after {@link NFCReportHelper#doReportingForTag(MitarbeiterZeitNFCTag, Location)}.
     *
     * @param lastReport
     *         The {@link de.bradetor.mobil.zeit.data.nfc.LastReport} object for this {@link MitarbeiterZeitNFCTag} must be available (otherwise we
     *         cannot update the mode!)
     */
    private void setupReportingMode(MitarbeiterZeitNFCTag nfcTag, LastReport lastReport) {
        // lastReport must not be null; its fields are read directly here and below.
        String reportName = NFCReportHelper.getInstance().getReportsTextTitleByServerId(lastReport);
        String username = nfcTag.getFirstname() + " " + nfcTag.getName();
        String hint = String.format(getString(R.string.report_hint), reportName, username);
        // Report types other than START and END leave the screen in the IDLE state set when the
        // tag was read.
        switch (lastReport.getReportType()) {
        case START:
            updateScreenState(NFCScreenState.BEGIN, hint);
            break;
        case END:
            updateScreenState(NFCScreenState.END, hint);
            break;
        default:
            break;
        }
    }

    /**
     * Does the reporting for the given nfc tag, after we have acquired the {@link Location}.
     * @param nfcTag The {@link MitarbeiterZeitNFCTag} to be reported.
     */
    private void processReporting(final MitarbeiterZeitNFCTag nfcTag) {
        LocationAware.runWithLocation(this.getApplicationContext(), location -> {
            // First, we add the tag (do reporting)
            ReportingStatus status = NFCReportHelper.getInstance().doReportingForTag(nfcTag, location);

            // Query the last report after the reporting
            LastReport reportForTag = NFCReportHelper.getInstance().getLastReport(nfcTag.getUuid());

            switch (status) {
            case MULTIPLE:
                // Setup a screen that shows how long ago the last report was
                long diff = System.currentTimeMillis() - reportForTag.getTimestamp();
                long seconds = diff / SECOND;

                String reportName = NFCReportHelper.getInstance().getReportsTextTitleByServerId(reportForTag);
                // The format arguments are the seconds first, then the report name.
                String hint = String.format(getResources().getString(R.string.multiple_report_hint), seconds, reportName);

                updateScreenState(NFCScreenState.MULTIPLE, hint);
                break;
            case SUCCESS:
                // Set the state again
                setupReportingMode(nfcTag, reportForTag);
                break;
            case FAILURE:
                // Show failure screen
                updateScreenState(NFCScreenState.FAILURE);
                break;
            default:
                break;
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Passes the current mode so the manager handles the tag for reading, special booking or
        // log display.
        nfcManager.handleIntent(intent, nfcMode);
    }

    /**
     * Cancels the handler that resets the screen to the idle state.
     */
    private void cancelCurrentStateHandler() {
        if (currentStateHandler != null) {
            currentStateHandler.removeCallbacks(currentStateRunnable);
        }
    }

    private void setButtonsVisibility(int visibility) {
        this.btnSpecialBooking.setVisibility(visibility);
        this.btnLog.setVisibility(visibility);
    }

    private void showWaitingDialog() {
        // A new dialog is built per click. It cannot be dismissed by back or an outside tap, only
        // by the cancel button or a tag read.
        nfcWaitingDialog = new ProgressDialog(NFCStationaryActivity.this);
        nfcWaitingDialog.setMessage(getResources().getString(R.string.please_attach_tag));
        nfcWaitingDialog.setTitle(getResources().getString(R.string.please_wait));
        nfcWaitingDialog.setCancelable(false);
        nfcWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            // Cancelling returns to normal reporting.
            nfcMode = NFCMode.READ;
        });
        nfcWaitingDialog.show();
    }

    /**
     * Enumeration representing the different states of the screen
     */
    private enum NFCScreenState {
        // standard display
        IDLE,

        // Reporting - either coming or going
        BEGIN, END,

        // the tag has been reported multiple times
        MULTIPLE,

        // the tag could not be read or the reporting failed
        FAILURE,

        // a fatal error, no reporting is possible at all (no project or category configured)
        INVALID_CONFIG,

        // the device does not have NFC hardware or NFC is disabled
        NO_NFC
    }

}
