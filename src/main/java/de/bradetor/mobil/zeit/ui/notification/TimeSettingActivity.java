/*
 * Lets the user pick an hour and minute in a 24-hour TimePicker, seeded from the epoch millis in
 * the TIME extra. It returns the chosen time as millis under the same key. Set and Cancel buttons
 * live in a custom action-bar view, and Cancel finishes without setting a result.
 */
package de.bradetor.mobil.zeit.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSettingActivity extends ActionBarActivityGA {

	public static final String TIME = "TimeSettingActivity.Time";
	/**
	 * The pattern gives a zero-padded 24-hour time in the default time zone, such as "07:05",
	 * which onCreate splits at the colon.
	 */
	public static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("HH:mm");

	public static final long INVALID_ID = -1;
	private TimePicker timePicker;

	public static Intent newIntent(Context currentContext, Date date2) {
		Intent intent = new Intent(currentContext, TimeSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong(TIME, date2.getTime());
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_setting);

		timePicker = (TimePicker) findViewById(R.id.pickertime);
		timePicker.setIs24HourView(true);

		// A missing extra gives 0, so the picker starts at the epoch's local hour and minute.
		Date date = new Date(getIntent().getLongExtra(TIME, 0));
		String s = SDF_TIME.format(date);
		// For "07:05", hour is parseInt("07") = 7 and minute is parseInt("05") = 5.
		int hour = Integer.parseInt(s.substring(0, s.indexOf(":")));
		int minute = Integer.parseInt(s.substring(s.indexOf(":") + 1));
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		LayoutInflater layoutInflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View customNav = layoutInflater.inflate(R.layout.actionbar_custom_view_set_cancel, null);

		customNav.findViewById(R.id.actionbar_set).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Clearing focus commits any value still being edited in the picker's fields
				// before it is read.
				timePicker.clearFocus();

				Intent intent = new Intent();
				Calendar instance = Calendar.getInstance();
				// Builds the result on the epoch day in the default time zone and replaces only
				// the hour and minute, so picking 08:30 returns the millis of 08:30 local time on
				// that day.
				instance.setTime(new Date(0));
				instance.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				instance.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				intent.putExtra(TIME, instance.getTimeInMillis());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		customNav.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ActionBar actionBar = getSupportActionBar();
		// Shows only the custom view; the mask hides the home icon and the title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}
}
