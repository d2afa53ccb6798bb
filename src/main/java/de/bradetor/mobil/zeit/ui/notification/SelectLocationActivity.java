/*
 * Hosts a two-page location picker in which the action-bar tabs and a ViewPager stay in step: page
 * 0 lists projects and page 1 shows a map. Callers launch it through a newIntent overload, and the
 * extras that overload sets decide which tab onResume opens. The two page fragments read those
 * same extras again to preselect a project or place a marker. The fragments, not this activity,
 * put LOCATION_TYPE and the chosen values into the result Intent and finish it. Selecting a tab
 * moves the pager, and a page swipe selects the matching tab, so each side drives the other.
 */
package de.bradetor.mobil.zeit.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.projects.LocationFragment;

import java.util.Locale;

public class SelectLocationActivity extends ActionBarActivityGA implements ActionBar.TabListener {

	/**
	 * Key of the result extra naming the page the choice came from; its value is
	 * LOCATION_TYPE_PROJECT or LOCATION_TYPE_CUSTOM.
	 */
	public static final String LOCATION_TYPE = "type";
	public static final int LOCATION_TYPE_PROJECT = 0;
	public static final int LOCATION_TYPE_CUSTOM = 1;

	/**
	 * These keys serve both as launch extras and as result extras set by the fragments.
	 */
	public static final String PROJECT_SERVER_ID = "projectServerId";
	public static final String LOCATION_LATITUDE = "locationLatitude";
	public static final String LOCATION_LONGITUDE = "locationLongitude";
	public static final String LOCATION_DISPLAY = "locationDisplay";

	/**
	 * Sets no extras, so onResume keeps whichever tab the action bar selected when the tabs were
	 * added.
	 */
	public static Intent newIntent(Context currentContext) {
		return new Intent(currentContext, SelectLocationActivity.class);
	}

	/**
	 * Makes onResume select the project tab; the project list highlights the row whose server id
	 * equals this value.
	 */
	public static Intent newIntent(Context currentContext, String projectServerId) {
		Intent intent = new Intent(currentContext, SelectLocationActivity.class);
		intent.putExtra(PROJECT_SERVER_ID, projectServerId);
		return intent;
	}

	/**
	 * Makes onResume select the map tab, because it checks LOCATION_DISPLAY; the map fragment then
	 * places a marker at these coordinates titled with locationDisplay.
	 */
	public static Intent newIntent(Context currentContext, double locationLatitude, double locationLongitude, String locationDisplay) {
		Intent intent = new Intent(currentContext, SelectLocationActivity.class);
		intent.putExtra(LOCATION_LATITUDE, locationLatitude);
		intent.putExtra(LOCATION_LONGITUDE, locationLongitude);
		intent.putExtra(LOCATION_DISPLAY, locationDisplay);
		return intent;
	}

	SectionsPagerAdapter sectionsPagerAdapter;

	public ViewPager viewPager;
	private SelectLocationByProjectFragment projectFragment;
	private SelectLocationByMapFragment mapFragment;
	public LocationFragment locationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Standort setzen");

		// Create the adapter that will return a fragment for each of the two
		// primary sections of the activity.
		sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		// With only two pages, a limit of 2 keeps both fragments attached, so the map page is not
		// destroyed while the list is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Mirrors swipes into the tab bar; the resulting onTabSelected calls
				// setCurrentItem for the page that is already current.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
			// Tab count and titles come from the adapter, so tab index i always matches page i.
			actionBar.addTab(actionBar.newTab().setText(sectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}

		locationFragment = LocationFragment.getInstance(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getSupportActionBar();
		// Runs on every resume, not only at creation, so the launch extras pick the tab again each
		// time; if both keys are present, PROJECT_SERVER_ID wins and tab 0 is chosen.
		Bundle arguments = getIntent().getExtras();
		if (arguments != null) {
			if (arguments.containsKey(PROJECT_SERVER_ID)) {
				actionBar.selectTab(actionBar.getTabAt(0));
			} else if (arguments.containsKey(LOCATION_DISPLAY)) {
				actionBar.selectTab(actionBar.getTabAt(1));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Treats Up like Back, which finishes without a result unless a fragment has
				// already set one.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.

			switch (position) {
				case 0:
					// Keeps each page's fragment in the activity fields, so repeated getItem calls
					// for a position return the same instance.
					if (projectFragment == null) {
						projectFragment = new SelectLocationByProjectFragment();
					}
					return projectFragment;
				case 1:
					if (mapFragment == null) {
						mapFragment = new SelectLocationByMapFragment();
					}
					return mapFragment;
			}

			// Not reached for positions 0 and 1, which are the only ones getCount allows.
			return null;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			// Titles are indexed by page position in the select_location array and upper-cased in
			// the default locale, so the array needs at least two entries.
			return getResources().getStringArray(R.array.select_location)[position].toUpperCase(l);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in the ViewPager.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}


}
