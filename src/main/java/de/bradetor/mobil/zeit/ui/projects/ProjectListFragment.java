/*
 * Shows the stored projects in a list fed by a cursor loader and lets the user narrow and sort
 * them from the action bar. Search, the type filter and the sort choices are written to the
 * "App.Preferences" shared preferences. Each change then posts a RestartLoaderEvent on the
 * application bus. While resumed, the fragment receives that event itself and restarts loader 0,
 * whose onCreateLoader builds either a distance query or a plain query. Location change events
 * either restart the loader or just redraw the rows, and each finished load is swapped into the
 * adapter.
 */
package de.bradetor.mobil.zeit.ui.projects;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.ui.view.QueryView;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.LocationChangedEvent;
import de.bradetor.mobil.zeit.util.RestartLoaderEvent;

import java.lang.reflect.Field;

public class ProjectListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener {


	private ListView livProjects;
	private LocationFragment locationFragment;
	private SearchView searchView;
	/**
	 * Mirrors whether the search text field has focus, so onQueryTextChange only drops the saved
	 * filter for edits made while the user is in the field.
	 */
	private boolean hasFocus;
	/**
	 * Kept so toggleSortOrder can change the sort icons later; it stays null until
	 * onCreateOptionsMenu has run.
	 */
	private Menu menu;
	private ProjectAdapter adapter;

	private QueryView qtxProjects;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_project_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		livProjects = (ListView) view.findViewById(R.id.liv_projects);
		qtxProjects = (QueryView) view.findViewById(R.id.qtx_projects);
		qtxProjects.init();
		adapter = new ProjectListAdapter((ActionBarActivityGA) getActivity());
		livProjects.setAdapter(adapter);
		// Its location is read in onCreateLoader, which null-checks both the instance and the
		// location before building a distance query.
		this.locationFragment = LocationFragment.getInstance(getActivity());
		// Without this the framework never calls onCreateOptionsMenu, so menu and searchView would
		// stay null.
		setHasOptionsMenu(true);
		// Loader id 0 is the same id restartLoader uses, so a restart replaces this loader instead
		// of adding a second one.
		LoaderManager.getInstance(this).initLoader(0, null, this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering only between onResume and onPause means bus events reach this fragment only
		// while it is in the foreground.
		PDSApplication.bus.register(this);
	}

	@Override
	public void onPause() {
		PDSApplication.bus.unregister(this);
		super.onPause();
	}

	@Subscribe
	public void handleEvent(LocationChangedEvent event) {
		// When sorting by distance and a real location arrives, the query is rebuilt so the order
		// follows the new position; otherwise the current rows are only redrawn without querying
		// again.
		if (event.location != null
				&& getContext()
				.getSharedPreferences("App.Preferences",
						Context.MODE_PRIVATE).getString("Project.Order", "")
				.equals("distance"))
			restartLoader();
		else
			((ProjectAdapter) livProjects.getAdapter()).notifyDataSetChanged();
	}

	@Subscribe
	public void handleEvent(RestartLoaderEvent event) {
		// This fragment's own menu and search handlers post this event, so every preference change
		// ends up here.
		restartLoader();
	}

	private void restartLoader() {
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	/**
	 * Binds the shared project adapter to the list row layout and the PROJECT_LIST event category.
	 */
	public class ProjectListAdapter extends ProjectAdapter {
		public ProjectListAdapter(ActionBarActivityGA activity) {
			super(activity, R.layout.project_list_entry, EventCategory.PROJECT_LIST);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		this.menu = menu;

		// Inflates through the activity's inflater rather than the menuInflater argument.
		getActivity().getMenuInflater().inflate(
				R.menu.actionbar_project_list,
				menu);

		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_search));
		searchView.setOnQueryTextListener(this);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getActivity().getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(getResources().getString(
				R.string.search_hint_projects));

		final SharedPreferences prefs = getContext().getSharedPreferences(
				"App.Preferences", Context.MODE_PRIVATE);

		// Passing false shows the saved filter without submitting it, so onQueryTextSubmit does
		// not fire and no reload happens.
		String filter = prefs.getString("Project.Filter", "");
		searchView.setQuery(filter, false);
		searchView
				.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {

					// Each time the field gains focus, a non-empty saved filter is put back into
					// it.
					public void onFocusChange(View v, boolean hasFocus) {
						ProjectListFragment.this.hasFocus = hasFocus;
						final String filter = prefs.getString("Project.Filter",
								"");
						if (hasFocus && filter != null && !filter.isEmpty()) {
							searchView.setQuery(filter, false);
						}
					}
				});

		// Reaches the private mSearchPlate field by reflection to swap its background; if the
		// field is absent or not a LinearLayout, the exception is swallowed and the default
		// background stays.
		Class<?> searchViewClass = searchView.getClass();
		try {
			Field searchPlateField = searchViewClass
					.getDeclaredField("mSearchPlate");
			searchPlateField.setAccessible(true);
			LinearLayout searchPlateView = (LinearLayout) searchPlateField
					.get(searchView);
			searchPlateView
					.setBackgroundResource(R.drawable.pdscommons_textfield_search_view_holo_dark);
		} catch (Exception e) {
		}

		// The stored direction value carries a leading space; only " DESC" shows the top arrows,
		// and any other value, including an unset key, shows the bottom arrows, matching
		// toggleSortOrder.
		if (getContext().getSharedPreferences("App.Preferences",
				Context.MODE_PRIVATE).getString("Project.OrderDirection", "")
				.equals(" DESC")) {
			menu.findItem(R.id.sort_date).setIcon(
					R.drawable.menu_ic_action_arrow_top);
			menu.findItem(R.id.sort_number).setIcon(
					R.drawable.menu_ic_action_arrow_top);
			menu.findItem(R.id.sort_distance).setIcon(
					R.drawable.menu_ic_action_arrow_top);
		} else {
			menu.findItem(R.id.sort_date).setIcon(
					R.drawable.menu_ic_action_arrow_bottom);
			menu.findItem(R.id.sort_number).setIcon(
					R.drawable.menu_ic_action_arrow_bottom);
			menu.findItem(R.id.sort_distance).setIcon(
					R.drawable.menu_ic_action_arrow_bottom);
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: {
			Intent upIntent = ReportOverviewActivity.newIntent(getContext());
			NavUtils.navigateUpTo(getActivity(), upIntent);
			return true;
		}

		case R.id.menu_all: {
			// Removing the key rather than storing a value is what "all" means here: no type
			// filter remains.
			getContext().getSharedPreferences("App.Preferences",
					Context.MODE_PRIVATE).edit()
					.remove("Project.FilterType").commit();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.menu_measurements: {
			// Each type entry stores the id of one ProjectType under the same key, so picking a
			// type replaces any earlier one.
			getContext()
					.getSharedPreferences("App.Preferences",
							Context.MODE_PRIVATE)
					.edit()
					.putInt("Project.FilterType",
							ProjectType.AUFMASS.getId()).commit();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.menu_jobs: {
			getContext()
					.getSharedPreferences("App.Preferences",
							Context.MODE_PRIVATE)
					.edit()
					.putInt("Project.FilterType",
							ProjectType.AUFTRAG.getId()).commit();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.menu_service_jobs: {
			getContext()
					.getSharedPreferences("App.Preferences",
							Context.MODE_PRIVATE)
					.edit()
					.putInt("Project.FilterType",
							ProjectType.SERVICEAUFTRAG.getId()).commit();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.menu_offers: {
			getContext()
					.getSharedPreferences("App.Preferences",
							Context.MODE_PRIVATE)
					.edit()
					.putInt("Project.FilterType",
							ProjectType.ANGEBOT.getId()).commit();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.menu_project_files: {
			getContext()
					.getSharedPreferences("App.Preferences",
							Context.MODE_PRIVATE)
					.edit()
					.putInt("Project.FilterType",
							ProjectType.PROJEKTAKTE.getId()).commit();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.menu_accounting_categories: {
			getContext()
					.getSharedPreferences("App.Preferences",
							Context.MODE_PRIVATE)
					.edit()
					.putInt("Project.FilterType",
							ProjectType.BUCHUNGSKATEGORIE.getId()).commit();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.sort_date: {
			// Every sort entry first stores its order field and then flips the direction, so
			// tapping the same entry twice reverses it. For example, with " ASC" stored, tapping
			// sort_number saves "number" and " DESC" and shows the top arrows.
			getContext().getSharedPreferences("App.Preferences",
					Context.MODE_PRIVATE).edit()
					.putString("Project.Order", "lastModified").commit();
			toggleSortOrder();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.sort_number: {
			getContext().getSharedPreferences("App.Preferences",
					Context.MODE_PRIVATE).edit()
					.putString("Project.Order", "number").commit();
			toggleSortOrder();
			postRestartLoaderEvent();
			return true;
		}

		case R.id.sort_distance: {
			getContext().getSharedPreferences("App.Preferences",
					Context.MODE_PRIVATE).edit()
					.putString("Project.Order", "distance").commit();
			toggleSortOrder();
			postRestartLoaderEvent();
			return true;
		}

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The submitted text is saved as the filter before the reload is requested.
		getContext()
				.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE)
				.edit().putString("Project.Filter", query).commit();
		postRestartLoaderEvent();
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can return null when no view has focus; the resulting exception is
		// caught, and the keyboard is then simply left as it is.
		try {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Clearing the field while it has focus removes the saved filter and reloads. Empty text
		// set while the field is unfocused leaves the filter alone. Returning false lets the
		// SearchView carry on with its own handling.
		if (hasFocus && (newText == null || newText.isEmpty())) {
			getContext().getSharedPreferences("App.Preferences",
					Context.MODE_PRIVATE).edit().remove("Project.Filter")
					.commit();
			postRestartLoaderEvent();
		}
		return false;
	}

	private void postRestartLoaderEvent() {
		PDSApplication.bus.post(new RestartLoaderEvent());
	}

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final Query<ProjectCursor> query;
		// The distance query is used only when a location fragment exists, it has a location, and
		// the order is "distance"; otherwise the plain query runs even with distance sort
		// selected. Mode 0 is the value of MODE_PRIVATE.
		if (locationFragment != null
				&& locationFragment.getLocation() != null
				&& getContext()
				.getSharedPreferences("App.Preferences", 0)
				.getString("Project.Order", "").equals("distance")) {
			Location currentLocation = locationFragment.getLocation();
			query = ProjectHelper.getProjectCursorQueryWithDistance(getContext(),
					currentLocation.getLatitude(), currentLocation.getLongitude());
		} else {
			query = ProjectHelper.getProjectCursorQuery(getContext());
		}
		// Runs on every loader creation and restart, not only once in onViewCreated.
		qtxProjects.init();
		return query.createLoader(getContext());
	}

	/**
	 * Called when a previously created loader has finished its load.
	 *
	 * @param loader The Loader that has finished.
	 * @param data   The data generated by the Loader.
	 */
	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		// Gives the new cursor to the adapter, which the list shows directly.
		adapter.swapCursor(data);
	}

	/**
	 * Called when a previously created loader is being reset, and thus
	 * making its data unavailable.  The application should at this point
	 * remove any references it has to the Loader's data.
	 *
	 * @param loader The Loader that is being reset.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		// Passing null lets the adapter drop its reference to the cursor the loader is about to
		// release.
		adapter.swapCursor(null);
	}

	/**
	 * Flips the stored direction and updates all three sort icons to match. An unset direction
	 * counts as ascending, so the first call stores " DESC". It needs menu to be set, which holds
	 * for calls from onOptionsItemSelected after the menu was created.
	 */
	public void toggleSortOrder() {
		if (getContext().getSharedPreferences("App.Preferences",
				Context.MODE_PRIVATE).getString("Project.OrderDirection", "")
				.equals(" DESC")) {
			getContext().getSharedPreferences("App.Preferences",
					Context.MODE_PRIVATE).edit()
					.putString("Project.OrderDirection", " ASC").commit();

			menu.findItem(R.id.sort_date).setIcon(
					R.drawable.menu_ic_action_arrow_bottom);
			menu.findItem(R.id.sort_number).setIcon(
					R.drawable.menu_ic_action_arrow_bottom);
			menu.findItem(R.id.sort_distance).setIcon(
					R.drawable.menu_ic_action_arrow_bottom);
		} else {
			getContext()
					.getSharedPreferences("App.Preferences",
							Context.MODE_PRIVATE).edit()
					.putString("Project.OrderDirection", " DESC").commit();
			menu.findItem(R.id.sort_date).setIcon(
					R.drawable.menu_ic_action_arrow_top);
			menu.findItem(R.id.sort_number).setIcon(
					R.drawable.menu_ic_action_arrow_top);
			menu.findItem(R.id.sort_distance).setIcon(
					R.drawable.menu_ic_action_arrow_top);
		}
	}

}
