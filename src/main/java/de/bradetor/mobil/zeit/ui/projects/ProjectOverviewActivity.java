/*
 * Hosts three project-choice pages in a ViewPager and mirrors them with action-bar tabs, keeping
 * the two in step in both directions. Swiping fires the page-change listener, which selects the
 * matching tab. Tapping a tab reaches onTabSelected, which moves the pager. The adapter supplies
 * both the fragments and the tab titles, so its count decides how many tabs onCreate adds.
 * viewPager is the only state shared between onCreate and the tab callbacks.
 */
package de.bradetor.mobil.zeit.ui.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;

import java.util.Locale;

/**
 * Lets the user choose the project of the current report from the suggestions (tab 0), the list
 * (tab 1) or the map (tab 2). The fragments write the choice and navigate up.
 */
public class ProjectOverviewActivity extends ActionBarActivityGA implements ActionBar.TabListener {

	/**
	 * Assigned in onCreate before any tab is added, because adding the first tab selects it and so
	 * calls onTabSelected, which reads this field.
	 */
	private ViewPager viewPager;

	/**
	 * A plain launch intent with no extras.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, ProjectOverviewActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_overview);

		// Declared final so the anonymous page listener below can capture it.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Added before the pages, so all three share one location fragment.
		LocationFragment.getInstance(this);

		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(sectionsPagerAdapter);
		// Keeps all pages alive, so the map survives switching tabs.
		viewPager.setOffscreenPageLimit(2);
		// Selecting the tab calls onTabSelected, which calls setCurrentItem with the page the
		// pager already shows.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Tab i is added for page i, so tab.getPosition() in onTabSelected is directly a page
		// position.
		for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab().setText(sectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		}
	}

	/**
	 * Not static, so getPageTitle can reach the activity's getResources().
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1, including 2, yields the map page.
			switch (position) {
				case 0:
					return new ProjectSuggestionFragment();
				case 1:
					return new ProjectListFragment();
				default:
					return new ProjectMapFragment();
			}
		}

		@Override
		public int getCount() {
			// project_overview_tabs must hold at least this many entries, or getPageTitle fails on
			// the missing index.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-cases with the device locale, so a title "list" becomes "LIST".
			return getResources().getStringArray(R.array.project_overview_tabs)[position].toUpperCase(Locale.getDefault());
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	/**
	 * The pager holds the page state, so leaving a tab needs no work.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Reselecting shows the page already on screen, so nothing is done.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
