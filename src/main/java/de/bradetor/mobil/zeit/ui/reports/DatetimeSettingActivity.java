/*
 * Fills a date picker and a 24-hour time picker from the current report and writes one of two
 * values back through saveAndFinish. The action bar's set button saves the picked moment. The
 * live-time button saves Date(0). Cancel finishes without writing. The action bar's home and title
 * are replaced by a custom set/cancel view.
 */
package de.bradetor.mobil.zeit.ui.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.report.Report;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;

import java.util.Calendar;
import java.util.Date;

/**
 * Sets date and time of the current report. A date of 0 stands for the live time, which the
 * report takes when it is booked.
 */
public class DatetimeSettingActivity extends ActionBarActivityGA {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public static Intent newIntent(Context context) {
		return new Intent(context, DatetimeSettingActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datetime_setting);

		datePicker = (DatePicker) findViewById(R.id.picker_date);
		timePicker = (TimePicker) findViewById(R.id.picker_time);
		timePicker.setIs24HourView(true);

		// Without a set time the pickers start at now.
		Calendar calendar = Calendar.getInstance();
		Report report = ReportHelper.getReport(this);
		// A missing report or a date at epoch 0, the live-time marker, leaves the calendar at now.
		if (report != null && report.getDate().getTime() != 0) {
			calendar.setTime(report.getDate());
		}
		// Calendar.MONTH and DatePicker both count months from 0, so March is 2 in both and no
		// conversion is needed.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		// Saves epoch 0, the live-time marker.
		findViewById(R.id.btn_live_time).setOnClickListener(v -> saveAndFinish(new Date(0)));

		// Inflating with the action bar's themed context makes the custom view use the action
		// bar's theme.
		LayoutInflater layoutInflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View customNav = layoutInflater.inflate(R.layout.actionbar_custom_view_set_cancel, null);

		customNav.findViewById(R.id.actionbar_set).setOnClickListener(v -> {
			// Clearing focus commits values typed into the pickers before they are read.
			datePicker.clearFocus();
			timePicker.clearFocus();
			Calendar date = Calendar.getInstance();
			// clear() drops the seconds and milliseconds that getInstance took from now, so
			// picking 14:30 stores 14:30:00.000 local time.
			date.clear();
			date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			saveAndFinish(date.getTime());
		});
		customNav.findViewById(R.id.actionbar_cancel).setOnClickListener(v -> finish());

		ActionBar actionBar = getSupportActionBar();
		// The mask covers custom, home and title; only custom is set, so home and title are
		// hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Both save paths end here, writing the date through the report editor before finishing.
	 */
	private void saveAndFinish(Date date) {
		ReportHelper.getReportEditor(this).setDate(date).commit(this);
		finish();
	}
}
