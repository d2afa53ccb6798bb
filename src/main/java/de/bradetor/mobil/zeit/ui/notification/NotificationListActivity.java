/*
 * Shows every stored notification in a list, loaded asynchronously through a LoaderManager cursor
 * loader that is restarted on each resume so edits made elsewhere appear. Each row displays the
 * report text with its type icon, plus the location and the time window when those conditions are
 * active. Tapping a row opens ManageNotificationActivity for that row's id, and the add action
 * opens it for a new notification. The action bar also carries a toggle that stores the global
 * "NotificationsActive" preference.
 */
package de.bradetor.mobil.zeit.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ReportType;
import de.bradetor.mobil.zeit.data.notification.Notification;
import de.bradetor.mobil.zeit.data.notification.NotificationHelper;
import de.bradetor.mobil.zeit.data.notification.NotificationQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.util.ActionBarNavigationUtil;
import de.bradetor.mobil.zeit.util.TimeUtil;

/**
 * Lists all notifications
 *
 */
public class NotificationListActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor>
{

	/**
	 * Name passed to ActionBarNavigationUtil to mark this screen as the selected navigation entry.
	 */
	public static final String SECTION = "Erinnerungen";
	
	//========================================================================================
	// STATIC CONSTRUCTION
	//========================================================================================

	public static Intent newIntent(Context ctx)
	{
		return new Intent(ctx, NotificationListActivity.class);
	}
	
	
	//========================================================================================
	// FIELDS
	//========================================================================================
	
	//========
	// global

	private Context ctx;
	

	//========
	// Data

	private NotificationAdapter notificationAdapter;
	private ActionBarNavigationUtil actionBarUtil;
	
	/**
	 * Read once in onCreate; the menu toggle reads the preference again itself and writes changes
	 * straight to SharedPreferences.
	 */
	private boolean notificationsActive;
	
	//======
	//  UI

	private ListView livNotifications;

	//========================================================================================
	// ACTIVITY
	//========================================================================================


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.ctx = this;
		
		setContentView(R.layout.activity_notification_list);
		
		actionBarUtil = new ActionBarNavigationUtil(this);
		
        SharedPreferences settings = getSharedPreferences("App.Preferences", MODE_PRIVATE);
        notificationsActive = settings.getBoolean("NotificationsActive", true);
		
        livNotifications = (ListView) findViewById(R.id.liv_notifications);
        notificationAdapter = new NotificationAdapter();
        livNotifications.setAdapter(notificationAdapter);

        livNotifications.setOnItemClickListener((parent, view, position, id) -> {
                // The tag is the row id that bindView stored on the view, so the click does not
                // need the cursor position.
                Long entryId = (Long) view.getTag();
                startActivity(ManageNotificationActivity.newIntent(ctx, entryId));
        });

        LoaderManager manager = LoaderManager.getInstance(this);
        // Loader id 0 is the only loader here; the callbacks below deliver its cursor to the
        // adapter.
        manager.initLoader(0, null, this);
	}

	
	@Override
	public void onResume()
	{
		super.onResume();

        //===
        // Reload notifications

       LoaderManager manager = LoaderManager.getInstance(this);
       // Restarting rather than reusing the loader forces a fresh query each time the screen
       // returns, for example after a save or delete.
       manager.restartLoader(0, null, this);
        
		actionBarUtil.selectNavigationItem(SECTION);

	}
	
	
	//========================================================================================
	// action-bar
	//========================================================================================
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_notification_list, menu);

        MenuItem actionToggle = menu.findItem(R.id.action_toggle);
        ViewGroup toggleContainer = (ViewGroup) MenuItemCompat.getActionView(actionToggle);

        if (toggleContainer != null) {
            ToggleButton toggle = (ToggleButton) toggleContainer.findViewById(R.id.toggleForActionBar);
            SharedPreferences settings = getSharedPreferences("App.Preferences", MODE_PRIVATE);
            // Preference key and default true match onCreate, so a never-set preference shows as
            // on.
            toggle.setChecked(settings.getBoolean("NotificationsActive", true));
            toggle.setOnCheckedChangeListener((v, checked) -> {
                    // Storage of the newState in the Shared Preferences
                    SharedPreferences.Editor settingsEditor = getSharedPreferences("App.Preferences", MODE_PRIVATE).edit();
                    // commit() writes synchronously before the listener returns.
                    settingsEditor.putBoolean("NotificationsActive", checked).commit();
            });
        }

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
        case R.id.action_add:
			Intent intent = ManageNotificationActivity.newIntent(ctx);
			startActivity(intent);
            return true;
		case R.id.action_toggle:
			// The toggle view handles its own state, so the menu item itself only consumes the
			// click.
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	//========================================================================================
	// Loaders
	//========================================================================================
	

	@Override
	@NonNull
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		return NotificationQuery.all().createLoader(ctx);
	}


	@Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Cursor ownership passes to the adapter; null on reset detaches it so the old cursor is
        // no longer used.
        notificationAdapter.swapCursor(cursor);
    }


	@Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        notificationAdapter.swapCursor(null);
    }

	//========================================================================================
	// List-Adapter
	//========================================================================================
	
	public class NotificationAdapter extends
			ResourceCursorAdapter<Notification>
	{

		/**
		 * Inflates R.layout.notification_entry for each row; uses the outer activity's ctx, so it
		 * must be created after onCreate sets that field.
		 */
		public NotificationAdapter()
		{
			super(ctx, R.layout.notification_entry);
		}

		
		@Override
		public void bindView(View view, Context ctx, Notification notification)
		{
			// bindView runs again when a recycled view is reused, so the tag, texts and visibility
			// are all set on each call.
			view.setTag(notification.getId());
			
			//==
			// Find components
			
			final TextView txtReportText = (TextView) view.findViewById(R.id.txt_notification_report_text);
			final TextView txtLocation = (TextView) view.findViewById(R.id.txt_notification_location);
			final TextView txtTime = (TextView) view.findViewById(R.id.txt_notification_time);
			
			
			//==
			// Populate GUI-Elements
			
			txtReportText.setText(notification.getReportTextTitle());
			setReportTextDrawable(txtReportText, notification.getReportTextType());
			
			if (notification.isLocationBased()) {
				txtLocation.setText(NotificationHelper.createAddressString(ctx, notification));
				txtLocation.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row height the same whether a condition is
				// active or not.
				txtLocation.setVisibility(View.INVISIBLE);
			}
			
			if (notification.isTimeBased()) {
				
				// Shows the window as begin and end formatted with TimeUtil.TIME_FMT, joined by "
				// - ".
				txtTime.setText(TimeUtil.TIME_FMT.format(
						notification.getBegin()) +
							" - " +
						TimeUtil.TIME_FMT.format(notification.getEnd()));
				txtTime.setVisibility(View.VISIBLE);
			} else {
				txtTime.setVisibility(View.INVISIBLE);
			}
			
		}

		/**
		 * Same type-to-icon mapping as in ManageNotificationActivity, but the icon is placed left
		 * of the text with no padding change; null or an unlisted type clears it.
		 */
		private void setReportTextDrawable(TextView textview, ReportType reportType) {
			// Set Drawable left of the text
			Drawable icon = null;
			if (reportType != null)
				switch (reportType) {
					case START:
						icon = NotificationListActivity.this.getResources().getDrawable(R.drawable.ic_action_playback_play);
						break;
					case DRIVE:
						icon = NotificationListActivity.this.getResources().getDrawable(R.drawable.ic_action_car);
						break;
					case PAUSE:
						icon = NotificationListActivity.this.getResources().getDrawable(R.drawable.ic_action_playback_pause);
						break;
					case END:
						icon = NotificationListActivity.this.getResources().getDrawable(R.drawable.ic_action_playback_stop);
						break;
				}
			textview.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
	}
}
