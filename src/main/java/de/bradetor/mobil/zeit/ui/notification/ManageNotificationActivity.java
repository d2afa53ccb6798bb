/*
 * Edits one stored notification: a report text it refers to, an optional time window and an
 * optional location, which is either a standard project or a custom coordinate with a display
 * text. onCreate fills the data fields from the database row, defaults or the saved instance
 * state. onResume copies them into the widgets through updateUI. Sub-screens and the report-text
 * dialog write back through onActivityResult and the event bus. The save action checks the fields,
 * writes them with NotificationEditor, then reloads the row so NotificationInstaller can install
 * its geofence and time frame. Delete uninstalls these before removing the row.
 */
package de.bradetor.mobil.zeit.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import com.squareup.otto.Subscribe;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.notification.NotificationCursor;
import de.bradetor.mobil.zeit.data.notification.NotificationEditor;
import de.bradetor.mobil.zeit.data.notification.NotificationHelper;
import de.bradetor.mobil.zeit.data.notification.NotificationInstaller;
import de.bradetor.mobil.zeit.data.notification.NotificationQuery;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextCursor;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.reports.ChooseReportTextDialog;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.ReportTextSelectedEvent;
import de.bradetor.mobil.zeit.util.TimeUtil;

import java.util.Date;

/**
 * Manages a single notification
 */
public class ManageNotificationActivity extends ActionBarActivityGA
{
	
	/** Extra param: notification id as long, or -1 */
	private static final String NOTIFICATION_ID = "notification_id";
	
	/**
	 * Id value meaning "new notification"; newIntent(ctx) passes it, and save() then creates a row
	 * instead of updating one.
	 */
	private static final int INVALID_ID = -1;

	// Activity request codes
	private static final int REQUEST_TIME_BEGIN = 100;
	private static final int REQUEST_TIME_END = 101;
	private static final int REQUEST_LOCATION = 102;
	
	//========================================================================================
	// STATIC CONSTRUCTION
	//========================================================================================
	
	public static Intent newIntent(Context ctx)
	{
		return newIntent(ctx, INVALID_ID);
	}
	
	
	/**
	 * Packs the id as a long extra, which onCreate reads back with INVALID_ID as the fallback.
	 */
	public static Intent newIntent(Context ctx, long id)
	{
		Intent i = new Intent(ctx, ManageNotificationActivity.class);

		Bundle extras = new Bundle();
		extras.putLong(NOTIFICATION_ID, id);
		i.putExtras(extras);
		
		return i;
	}
	
	
	//========================================================================================
	// FIELDS
	//========================================================================================
	
	//========
	// global

	private Context ctx;
	

	/**
	 * Starts as the intent extra and is replaced by the id that commit returns, so a second save
	 * updates the row the first save created.
	 */
	private long notificationId;

	/**
	 * Created in onCreate and driven by onStart/onStop; save and delete use it to (un)install the
	 * triggers of a row.
	 */
	private NotificationInstaller notificationInstaller;
	

	//========
	// Data

	/**
	 * Empty when not set
	 */
	private String reportTextServerId;
	private Date timeBegin;
	private Date timeEnd;
	

	/**
	 * Kept as the inverse of cbAnytime by its listener, and written as-is by save().
	 */
	private boolean isTimeBased;
	/**
	 * Kept as the inverse of cbAnywhere by its listener.
	 */
	private boolean isLocationBased;
	
	/**
	 * Empty when not set
	 */
	private String projectServerId;
	
	/**
	 * Button text for the location; the literal "Kein Ort ausgewählt" is used as the "no location"
	 * marker, and the location button's listener checks for it.
	 */
	private String locationDisplay;
	/**
	 * Coordinates count only when projectServerId is empty; save() treats a zero latitude or
	 * longitude as no location chosen.
	 */
	private double locationLatitude;
	private double locationLongitude;
	
	//======
	//  UI

	private Button btnReportText;
	private Button btnBegin;
	private Button btnEnd;
	private Button btnLocation;

	private CheckBox cbAnytime;
	private CheckBox cbAnywhere;

	//========================================================================================
	// ACTIVITY
	//========================================================================================


	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_notification);
		
		ctx = this;
		
		notificationInstaller = new NotificationInstaller(ctx);
		
		//==
		// Load

		notificationId = getIntent().getLongExtra(NOTIFICATION_ID, INVALID_ID);

		// A fresh start loads from the database. A recreation restores the user's unsaved edits
		// instead, so they are not overwritten by the stored row.
		if (savedInstanceState == null) {
			initDataFromNotification();
		} else {
			initDataFromSavedInstance(savedInstanceState);
		}

		
		//==
		// Init GUI
		
		initUI();
		
	}


	/**
	 * Wires the widgets once. The widgets show no data here, because updateUI runs later in
	 * onResume and after every change.
	 */
	private void initUI() {
		
		//==
		// find ui-elements
		
		btnReportText = findViewById(R.id.btn_report_text);
		btnBegin = findViewById(R.id.btn_begin);
		btnEnd = findViewById(R.id.btn_end);
		btnLocation = findViewById(R.id.btn_location);
		
		cbAnytime = findViewById(R.id.cb_anytime);
		cbAnywhere = findViewById(R.id.cb_anywhere);
		
		
		//==
		// init button actions
		
		btnReportText.setOnClickListener((v) -> {
			ChooseReportTextDialog dlg = new ChooseReportTextDialog();
			dlg.show(getSupportFragmentManager(), "fragment_tag_choose_report_text_dialog");
		});
		
		btnBegin.setOnClickListener((v) -> {
			Intent intent = TimeSettingActivity.newIntent(ctx, timeBegin);
			startActivityForResult(intent, REQUEST_TIME_BEGIN);
		});
		
		btnEnd.setOnClickListener((v) -> {
			Intent intent = TimeSettingActivity.newIntent(ctx, timeEnd);
			startActivityForResult(intent, REQUEST_TIME_END);
		});
		
		// The sub-screen is opened with the current choice: the project if one is set, otherwise
		// the custom point if it has a real display text, otherwise empty. For example, a new
		// notification has project "" and the marker text, so the last branch is taken.
		btnLocation.setOnClickListener((v) -> {
			Intent intent;


			if(ProjectHelper.hasContent(projectServerId)) {
				intent = SelectLocationActivity.newIntent(ctx, projectServerId);
			}else if (ProjectHelper.hasContent(locationDisplay) && !locationDisplay.equals("Kein Ort ausgewählt")){
					intent = SelectLocationActivity.newIntent(ctx, locationLatitude, locationLongitude, locationDisplay);
			}else{
				intent = SelectLocationActivity.newIntent(ctx);
			}

			startActivityForResult(intent, REQUEST_LOCATION);
		});
		
		
		// The two checkboxes cannot both be checked. Checking one unchecks the other, which fires
		// that listener too and turns its own condition back on. setChecked in updateUI also fires
		// these listeners when the state changes, so button enablement follows the data there as
		// well.
		cbAnytime.setOnCheckedChangeListener((button, checked) -> {
			
			isTimeBased = !checked;
			btnBegin.setEnabled(isTimeBased);
			btnEnd.setEnabled(isTimeBased);
			
			if (checked) {
				cbAnywhere.setChecked(false);
			}
		});
		
		cbAnywhere.setOnCheckedChangeListener((button, checked) -> {
			
			isLocationBased = !checked;
			btnLocation.setEnabled(isLocationBased);
			
			if (checked) {
				cbAnytime.setChecked(false);
			}
		});
		
		//====
		// enable action-bar
		
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar() is used without a null check, so the layout's theme must supply an
        // action bar.
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
		
	}
	

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores every editable field so initDataFromSavedInstance can rebuild unsaved edits after
		// recreation. Both Dates are stored as epoch milliseconds.
		super.onSaveInstanceState(outState);

		outState.putString("reportTextServerId", reportTextServerId);
		outState.putLong("timeBegin", timeBegin.getTime());
		outState.putLong("timeEnd", timeEnd.getTime());
		
		outState.putBoolean("isTimeBased", isTimeBased);
		outState.putBoolean("isLocationBased", isLocationBased);
		
		outState.putString("projectServerId", projectServerId);
		outState.putString("locationDisplay", locationDisplay);
		outState.putDouble("locationLatitude", locationLatitude);
		outState.putDouble("locationLongitude", locationLongitude);
		
	}

	
	/**
	 * Reads back the keys written by onSaveInstanceState; the key names in both methods must stay
	 * identical.
	 */
	private void initDataFromSavedInstance(Bundle extras) {
		reportTextServerId = extras.getString("reportTextServerId");
		timeBegin = new Date(extras.getLong("timeBegin"));
		timeEnd = new Date(extras.getLong("timeEnd"));
		
		isTimeBased = extras.getBoolean("isTimeBased");
		isLocationBased = extras.getBoolean("isLocationBased");
		
		projectServerId = extras.getString("projectServerId");
		locationDisplay = extras.getString("locationDisplay");
		locationLatitude = extras.getDouble("locationLatitude");
		locationLongitude = extras.getDouble("locationLongitude");

	}
	
	
	/**
	 * Reads the row for notificationId; with INVALID_ID no row matches and defaults are used. Both
	 * branches must set every field, because updateUI and save() use the strings and Dates without
	 * null checks.
	 */
	private void initDataFromNotification() {
		//====
		// fetch data
		
		final NotificationCursor cur = NotificationQuery.byId(notificationId)
				.execute(this);

		// Address text is built by NotificationHelper from the row rather than stored in a single
		// column.
		if (cur.moveToFirst()) {
			//==
			// Use notification

			reportTextServerId = cur.getReportTextServerId();
			timeBegin = cur.getBegin();
			timeEnd = cur.getEnd();

			isTimeBased = cur.isTimeBased();
			isLocationBased = cur.isLocationBased();
			

			projectServerId = cur.getProjectServerId();
			locationDisplay = NotificationHelper.createAddressString(ctx, cur);
			locationLatitude = cur.getLatitude();
			locationLongitude = cur.getLongitude();

		} else {
			//==
			// Use defaults
			
			reportTextServerId = "";

			projectServerId = "";
			locationDisplay = "Kein Ort ausgewählt";
			
			// 7:00 - 8:00 als Vorauswahl
			timeBegin = new Date(7 * 60 * 60 * 1000);
			// Dates are raw milliseconds since the epoch: 7 × 3,600,000 = 25,200,000 for the begin
			// and 28,800,000 for the end. Only the time of day is shown through TimeUtil.TIME_FMT.
			timeEnd = new Date(8 * 60 * 60 * 1000);

			isTimeBased = true;
			isLocationBased = false;

			locationLatitude = 0;
			locationLongitude = 0;
			
		}
		
		cur.close();
	}
	
	
	/**
	 * Pushes all data fields into the widgets. A report text id with no matching row falls back to
	 * "Keine Auswahl" and no icon.
	 */
	private void updateUI() {
		
		//==
		// Selected Report-Text
		
		if (!reportTextServerId.isEmpty()) {
			final ReportTextCursor reportText;
			
			reportText = ReportTextQuery.byServerId(reportTextServerId)
				.execute(ctx);

			if (reportText.moveToFirst()) {
				btnReportText.setText(reportText.getTitle());
				
				setBtnReportTextDrawable(reportText.getType());
			} else {
				btnReportText.setText("Keine Auswahl");
				setBtnReportTextDrawable(null);
			}
			
			reportText.close();
		} else {
			btnReportText.setText("Keine Auswahl");
		}
		
			
		btnBegin.setText(TimeUtil.TIME_FMT.format(timeBegin));
		
		btnEnd.setText(TimeUtil.TIME_FMT.format(timeEnd));
		
		btnLocation.setText(locationDisplay);
		
		// Checkboxes are inverse views of the flags, and setting them runs the listeners from
		// initUI.
		cbAnytime.setChecked(!isTimeBased);
		cbAnywhere.setChecked(!isLocationBased);
		
	}

	
	/**
	 * Returns false and shows a toast on the first failed check, in this order: report text
	 * missing, report text unknown, neither condition active, begin after end, and no location.
	 * Nothing is written unless all checks pass.
	 */
	private boolean save() {

		// Invalid: No report-text selected?
		if (reportTextServerId.isEmpty()) {
			Toast.makeText(ctx, getString(R.string.invalid_no_report_text_set), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		//==
		// check if report-text selection really exists?!

		final ReportTextCursor text = ReportTextQuery
				.byServerId(reportTextServerId)
				.execute(ctx);
		
		// A selection whose row is gone is cleared on screen and in the field, so the next save
		// attempt reports "no report text" instead.
		if (!text.moveToFirst()) {
			text.close();
			reportTextServerId = "";
			btnReportText.setText("Keine Auswahl");
			setBtnReportTextDrawable(null);
			
			Toast.makeText(ctx, getString(R.string.invalid_report_text_set), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		
		
		text.close();
		
		// Invalid: Never applied?
		if (!isLocationBased && !isTimeBased) {
			Toast.makeText(ctx, getString(R.string.invalid_neither_time_nor_location_set), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Invalid: End of timespan before begin?
		if (isTimeBased && timeBegin.after(timeEnd)) {
			Toast.makeText(ctx, getString(R.string.invalid_end_before_start), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// Invalid: No location selected?
		if (isLocationBased &&
				projectServerId.isEmpty() &&
				(locationLatitude == 0 || locationLongitude == 0)) {
			Toast.makeText(ctx, getString(R.string.invalid_no_location_set), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		
		NotificationEditor ed;
		
		// The same editor calls follow for both insert and update; only the constructor differs.
		if (notificationId == INVALID_ID) {
			ed = NotificationEditor.create();
		} else {
			ed = NotificationEditor.update(notificationId);
		}
	
		
		//==
		// Store
		
		ed.setReportTextServerId(reportTextServerId);
		
		ed.setBegin(timeBegin);
		ed.setEnd(timeEnd);
		ed.setTimeBased(isTimeBased);
		
		// A project reference and custom coordinates exclude each other. Without a project the
		// coordinates are stored, or reset to zero and the marker text when location is off.
		if (projectServerId.isEmpty()) {
			// Application of places that are not standard projects
			
			ed.setProjectServerId(null);
			
			if (isLocationBased) {
				// Set actual location
				
				ed.setLongitude(locationLongitude);
				ed.setLatitude(locationLatitude);
				ed.setCustomAddressDisplay(locationDisplay);
			} else {
				// Reset location
				
				ed.setLongitude(0);
				ed.setLatitude(0);
				ed.setCustomAddressDisplay("Kein Ort ausgewählt");
			}
			
		} else {
			
			// Reference a standard project
			ed.setProjectServerId(projectServerId);
		
		}
		
		ed.setLocationBased(isLocationBased);
		
		// Overrides the project set above, so a notification without a location condition never
		// keeps a project reference.
		if (!isLocationBased) {
			ed.setProjectServerId(null);
		}
		
		// Keeps the committed id so the query below and any later save use the same row.
		this.notificationId = ed.commit(ctx);
		
		this.sendEvent(EventCategory.NOTIFICATION, getString(R.string.ga_action_notification_added));


		//==
		// Install geofence and time-frame listeners
		
		NotificationCursor cur;
		
		// Row is read back after commit, so the installer works from the stored values;
		// moveToFirst's result is not checked.
		cur = NotificationQuery
				.byId(this.notificationId)
				.execute(ctx);
		
		cur.moveToFirst();
		
		notificationInstaller.updateGeofence(cur);
		
		notificationInstaller.updateTimeframe(cur);
		
		cur.close();
		
		return true;
	}

	

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Refreshes widgets, also after returning from the time and location screens.
		updateUI();
		
		// Bus events such as ReportTextSelectedEvent reach handleEvent only between onResume and
		// onPause.
		PDSApplication.bus.register(this);
	}
	
	@Override
	public void onPause() {
		PDSApplication.bus.unregister(this);
		super.onPause();
	}
	
	
	//========
	// life-cycle

	@Override
	public void onStart() {
		super.onStart();
		
		notificationInstaller.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
		
		notificationInstaller.onStop();
	}
	

	//========================================================================================
	// Event Handling
	//========================================================================================

	@Subscribe
	public void handleEvent(ReportTextSelectedEvent rts) {
		// Only the id changes; updateUI looks up its title and icon.
		reportTextServerId = rts.serverId;
		
		updateUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled sub-screens leave the data unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_TIME_BEGIN:
			// Mutates the existing Date object; when the extra is absent, its current time is the
			// fallback and nothing changes.
			timeBegin.setTime(data.getLongExtra("TimeSettingActivity.Time", timeBegin.getTime()));
			updateUI();
			break;
		case REQUEST_TIME_END:
			timeEnd.setTime(data.getLongExtra("TimeSettingActivity.Time", timeEnd.getTime()));
			updateUI();
			break;
		case REQUEST_LOCATION:

			// type 0: standard project, type 1: custom location
			switch(data.getIntExtra(SelectLocationActivity.LOCATION_TYPE, SelectLocationActivity.LOCATION_TYPE_PROJECT)) {
				// A project choice leaves the previous coordinates in the fields; save() ignores
				// them while projectServerId is set.
				case SelectLocationActivity.LOCATION_TYPE_PROJECT:
					projectServerId = data.getStringExtra("projectServerId");
					locationDisplay = data.getStringExtra("locationDisplay");
					break;
				case SelectLocationActivity.LOCATION_TYPE_CUSTOM:
					// Clearing the project makes the custom coordinates the active location for
					// the button listener and save().
					projectServerId = "";
					locationLatitude = data.getDoubleExtra("locationLatitude", 0);
					locationLongitude = data.getDoubleExtra("locationLongitude", 0);
					locationDisplay = data.getStringExtra("locationDisplay");
					break;
			}
			updateUI();
			break;
		default:
		}

	}


	/**
	 * Maps the report type to an icon at the right side of the button. With null or an unlisted
	 * type, the icon is removed. When an icon exists, the right padding is doubled to make room
	 * for it.
	 */
	private void setBtnReportTextDrawable(ReportType reportType) {
		// Set Drawable right to the text
		Drawable icon = null;
		if (reportType != null)
			switch (reportType) {
				case START:
					icon = getResources().getDrawable(R.drawable.ic_action_playback_play);
					break;
				case DRIVE:
					icon = getResources().getDrawable(R.drawable.ic_action_car);
					break;
				case PAUSE:
					icon = getResources().getDrawable(R.drawable.ic_action_playback_pause);
					break;
				case END:
					icon = getResources().getDrawable(R.drawable.ic_action_playback_stop);
					break;
			}
		btnReportText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
		if (icon != null){
			int padding = getResources().getDimensionPixelSize(R.dimen.content_padding);
			btnReportText.setPadding(padding, padding, padding * 2, padding);
		}
	}

	//========================================================================================
	// action-bar
	//========================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_manage_notification, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
        case android.R.id.home:
			Intent intent = NotificationListActivity.newIntent(ctx);
			NavUtils.navigateUpTo(this, intent);
			return true;

		case R.id.actionbar_delete_cancel:
			return true;

		case R.id.actionbar_delete_menu:
			return true;

		case R.id.actionbar_delete:
			// Triggers are uninstalled from the still-existing row before the row is deleted. An
			// unsaved notification just closes.
			if (notificationId != INVALID_ID) {
				final NotificationCursor cur;
				
				cur = NotificationQuery.byId(notificationId)
						.execute(ctx);
				
				cur.moveToFirst();
				
				notificationInstaller.uninstallGeofence(cur);
				notificationInstaller.uninstallTimeframe(cur);
				
				cur.close();
				
				NotificationEditor.delete(ctx,notificationId);
			}
			
			finish();
			return true;

		case R.id.action_save:
			// The screen stays open when validation fails, so the user can correct the input shown
			// in the toast.
			final boolean success = save();
			
			if (success) {
				finish();
			}
			
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
