/*
 * Shows the project page of the picker. It loads every project whose type is not BUCHUNGSKATEGORIE
 * into a two-line list of title and address, and highlights the project whose server id came in
 * the launch Intent. Tapping a row returns LOCATION_TYPE_PROJECT with that project's server id and
 * address string, then finishes the activity.
 */
package de.bradetor.mobil.zeit.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.notification.NotificationHelper;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;

public class SelectLocationByProjectFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Assigned in onLoadFinished from PROJECT_SERVER_ID; while it is null, equals returns false
	 * and no row is highlighted.
	 */
	private String projectServerId;

	private ResourceCursorAdapter<Project> adapter;

	public SelectLocationByProjectFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_location_by_project, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new ResourceCursorAdapter<Project>(getContext(), android.R.layout.simple_list_item_2) {

			@Override
			public void bindView(View view, Context context, Project project) {
				TextView title = (TextView) view.findViewById(android.R.id.text1);
				title.setText(project.getTitle());
				TextView address = (TextView) view.findViewById(android.R.id.text2);
				address.setText(ProjectHelper.createProjectAddress(project));
				// Calls equals on the project's server id, so that id must not be null.
				if (project.getServerId().equals(projectServerId)) {
					// Both branches set a background because list rows are reused; without the
					// else, a recycled row would keep the selected color.
					view.setBackgroundResource(R.color.list_item_selected);
				} else {
					view.setBackgroundResource(R.drawable.pdscommons_list_item_selector);
				}
			}

		};

		ListView list = (ListView) view.findViewById(R.id.listView);
		list.setOnItemClickListener((parent, plainview, position, id) -> {
			// Resolves the project from the clicked row view rather than from the position.
			Project project = adapter.getItemByView(plainview);
			Intent intent = new Intent();
			intent.putExtra(SelectLocationActivity.LOCATION_TYPE, SelectLocationActivity.LOCATION_TYPE_PROJECT);
			intent.putExtra(SelectLocationActivity.PROJECT_SERVER_ID, project.getServerId());
			intent.putExtra(SelectLocationActivity.LOCATION_DISPLAY, NotificationHelper.createAdressString(project));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		});
		list.setAdapter(adapter);
		list.setSelected(false);

		// Loader id 0 with no arguments; initLoader reuses an existing loader with that id and
		// delivers its last cursor again.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		// Passes the excluded type id as a string bind argument to the placeholder.
		return ProjectQuery.all().where("type != ?", Integer.toString(ProjectType.BUCHUNGSKATEGORIE.getId())).createLoader(getContext());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		Bundle arguments = (getActivity().getIntent()).getExtras();
		if (arguments != null) {
			if (arguments.containsKey(SelectLocationActivity.PROJECT_SERVER_ID)) {
				projectServerId = arguments.getString(SelectLocationActivity.PROJECT_SERVER_ID);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so the list stops reading from it.
		adapter.swapCursor(null);
	}

}
