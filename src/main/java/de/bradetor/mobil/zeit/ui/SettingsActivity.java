/*
 * Settings screen with a driver spinner filled asynchronously from the employee table, an opt-out
 * checkbox for statistics, and a read-only note on location sending. When the load finishes, a
 * synthetic "no driver" row is put in front of the employees sorted by last name, and selectDriver
 * restores the stored choice. Spinner picks are written back through DriverUtil. Preferences live
 * in the private "App.Preferences" file.
 */
package de.bradetor.mobil.zeit.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.employee.Employee;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.DriverUtil;

public class SettingsActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor>
{
	private ActionBar	actionBar;
	private DriverUtil	driverUtil;
	/**
	 * In-memory copy of the id stored by driverUtil, used in onItemSelected to skip writing an id
	 * that is already stored.
	 */
	private long		selectedDriverId;
	private Spinner		spDriver;

	public static Intent newIntent(Context ctx)
	{
		return new Intent(ctx, SettingsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		SharedPreferences pref = getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
		CheckBox cbSendStatistics = (CheckBox) findViewById(R.id.cbo_optout);
		TextView txtSendLocationInfo = (TextView) findViewById(R.id.txt_send_location_info);
		Button licenses = (Button) findViewById(R.id.btn_licenses);

		driverUtil = new DriverUtil(this);
		selectedDriverId = driverUtil.getSelectedDriverId();

		spDriver = (Spinner) findViewById(R.id.driver);
		spDriver.setAdapter(new ResourceCursorAdapter<Employee>(this, android.R.layout.simple_list_item_1)
		{
			// The synthetic NOBODY_ID row shows the "no driver" string; every other row shows
			// "lastname, firstname".
			@Override
			public void bindView(final View view, final Context context, final Employee employee)
			{
				((TextView) view.findViewById(android.R.id.text1)).setText(employee.getId() == DriverUtil.NOBODY_ID ? getString(R.string.no_driver) : employee.getLastname() + ", "
						+ employee.getFirstname());
			}
		});
		spDriver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				// The comparison skips a write when the reported id equals the one already held,
				// for example when selectDriver restores the stored driver.
				if (id != selectedDriverId)
				{
					selectedDriverId = id;
					driverUtil.setSelectedDriverId(id);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent)
			{
			}
		});

		LoaderManager.getInstance(this).restartLoader(0, null, this);
		// Statistics count as enabled when the key was never stored; apply writes the new value
		// asynchronously.
		cbSendStatistics.setChecked(pref.getBoolean("App.GoogleAnalytics", true));
		cbSendStatistics.setOnCheckedChangeListener((buttonView, isChecked) -> pref.edit().putBoolean("App.GoogleAnalytics", isChecked).apply());
		
		licenses.setOnClickListener( v -> startActivity( LicenseActivity.newIntent(this)) );
		// Formatted with an empty argument when location sending is on (the default), or with the
		// "not" string when it is off, which turns the sentence into its negation.
		txtSendLocationInfo.setText(String.format(getResources().getString(R.string.send_location_info),
				pref.getBoolean("App.SendLocationInfo", true) ? "" : getResources().getString(R.string.not)));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
	{
		// These column names match the MatrixCursor header in onLoadFinished, so both merged parts
		// share one column layout.
		return EmployeeQuery.all().select("_id", "firstname", "lastname").from(ContentUri.EMPLOYEES).orderBy("lastname").createLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// Example: with employees Abel and Berg, the merged cursor yields NOBODY_ID, Abel, Berg,
		// so position 0 is the "no driver" row.
		MatrixCursor topCursor = new MatrixCursor((new String[] { "_id", "firstname", "lastname" }));
		topCursor.addRow(new Object[] { DriverUtil.NOBODY_ID, "", ""});
		MergeCursor combiCursor = new MergeCursor(new Cursor[] { topCursor, cursor });
		((ResourceCursorAdapter) spDriver.getAdapter()).swapCursor(new EmployeeCursor(combiCursor));

		selectDriver();
	}

	/**
	 * Searches the adapter linearly for the row whose id equals selectedDriverId. If no row
	 * matches, for example because that employee is not in the result, it selects position 0, the
	 * "no driver" row.
	 */
	private void selectDriver()
	{
		for (int i = 0; i < spDriver.getAdapter().getCount(); i++)
		{
			if (spDriver.getAdapter().getItemId(i) == selectedDriverId)
			{
				spDriver.setSelection(i);
				return;
			}
		}

		spDriver.setSelection(0);
	}

	/**
	 * Detaching the cursor on reset leaves the adapter holding none of the loader's data.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		((ResourceCursorAdapter) spDriver.getAdapter()).swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				NavUtils.navigateUpTo(this, ReportOverviewActivity.newIntent(this));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
