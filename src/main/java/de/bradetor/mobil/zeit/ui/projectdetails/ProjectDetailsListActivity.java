/*
 * Lists several projects whose ids arrive as a string list under "project_ids". onCreate turns
 * those ids into an SQL selection of the form "_id in (...)". The loader then queries all projects
 * restricted by that selection and feeds the cursor into a ProjectAdapter subclass bound to the
 * project_list_entry layout.
 */
package de.bradetor.mobil.zeit.ui.projectdetails;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.projects.ProjectAdapter;
import de.bradetor.mobil.zeit.util.EventCategory;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class ProjectDetailsListActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Used when launching the activity
	 */
	public static final String PROJECT_IDS = "project_ids";

	private DecimalFormat df;
	private ListView livProjects;
	private ProjectAdapter projectAdapter;

	private ArrayList<String> projectIds;
	private String query;

	public static Intent newIntent(Context context, ArrayList<String> projectIds){
		Intent i = new Intent(context, ProjectDetailsListActivity.class);
		i.putStringArrayListExtra(PROJECT_IDS, projectIds);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_details_list);
		df = new DecimalFormat("#");
		df.setRoundingMode(RoundingMode.HALF_UP);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Vorg\u00e4nge");

		projectIds = getIntent().getStringArrayListExtra(PROJECT_IDS);

		if(projectIds.size() > 0){
			// Each id is trimmed and parsed with Long.parseLong, so only numeric values reach the
			// selection text; a non-numeric id throws NumberFormatException. Ids "3", " 7" and
			// "12" become "_id in (3, 7, 12)". The separator is appended only while more ids
			// follow, so there is no trailing comma.
			StringBuilder builder = new StringBuilder("_id in (");
			Iterator<String> iter = projectIds.iterator();
			while(iter.hasNext()){
				builder.append(Long.parseLong(iter.next().trim()));
				if(iter.hasNext()){
					builder.append(", ");
				}
			}
			builder.append(")");
			query = builder.toString();		
		}

		livProjects = (ListView) findViewById(R.id.liv_projects_list);
		projectAdapter = new ProjectDetailsListAdapter(ProjectDetailsListActivity.this);
		livProjects.setAdapter(projectAdapter);
		// The loader starts only after query has been assigned, because onCreateLoader reads it.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	

	// loader
	@Nullable
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Every project row is queried and then narrowed by the id selection built in onCreate.
		return ProjectQuery.all().where(query).createLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		projectAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		projectAdapter.swapCursor(null);
	}

	/**
	 * Fixes the row layout and the event category that ProjectAdapter receives for this screen.
	 */
	public class ProjectDetailsListAdapter extends ProjectAdapter{

		public ProjectDetailsListAdapter(ActionBarActivityGA activity) {
			super(activity, R.layout.project_list_entry, EventCategory.PROJECT_MAP);
		}

	}
}
