/*
 * Shows one project's details: title, number, type, a tabbed pager of its contacts and a
 * navigation button. newIntent wraps the single project id in a string list under "project_ids",
 * the same key the embedded location fragment reads from this activity's intent. onCreate parses
 * the first id, and the loader fetches that project. onLoadFinished renders it, keeps it for the
 * select action and hands it to the contact pager fragment, whose setProject restarts its own
 * contact loader. An empty result shows a toast and closes the activity.
 */
package de.bradetor.mobil.zeit.ui.projectdetails;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.projects.LocationFragment;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.EnumUtil;
import de.bradetor.mobil.zeit.util.EventCategory;

import java.util.ArrayList;

public class ProjectDetailsActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Used when launching the activity
	 */
	public static final String PROJECT_ID = "project_ids";
	private Long projectId;
	private Project project;
    /**
     * Line cap for the project name's scroll area, also passed to LocationFragment.getInstance.
     */
    private static final int MAX_LINES = 5;

    public static Intent newIntent(Context context, Long projectId) {
		Intent i = new Intent(context, ProjectDetailsActivity.class);
		ArrayList<String> list = new ArrayList<>();
		list.add(String.valueOf(projectId));
		i.putExtra(PROJECT_ID, list);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> ids = getIntent().getStringArrayListExtra(PROJECT_ID);
		// Without an id, projectId stays null and onCreateLoader returns no loader, so nothing is
		// displayed.
		if(ids != null && !ids.isEmpty()) {
			projectId = Long.valueOf(ids.get(0));
		}		
		setContentView(R.layout.activity_project_details);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		LoaderManager.getInstance(this).initLoader(0, null, this);
		LocationFragment.getInstance(ProjectDetailsActivity.this, MAX_LINES);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_project_details, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Selecting stores the project's server id in the report editor, sends an event and
		// navigates up to the report overview; before the project has loaded, the item is consumed
		// without effect.
		case R.id.action_select:
			if (project == null) {
				return true;
			}
			ReportHelper.getReportEditor(this).setProjectServerId(project.getServerId()).commit(this);
			sendEvent(EventCategory.PROJECT_MAP, getString(R.string.ga_action_project_chosen));
			NavUtils.navigateUpTo(ProjectDetailsActivity.this, ReportOverviewActivity.newIntent(ProjectDetailsActivity.this));
			return true;
		// The up arrow behaves like back instead of navigating to a declared parent activity.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void displayInfo(Project project) {
		if(project != null) {
			TextView txtProjectName = (TextView) findViewById(R.id.text_project_name);
			TextView txtProjectNumber = (TextView) findViewById(R.id.text_project_id);
			TextView txtProjectType = (TextView) findViewById(R.id.text_project_type);

			txtProjectName.setText(project.getTitle());

			// projectname shall not be scrolled permanently
			// so a static sized scrollview is created (5 lines)
			final ScrollView scrollProjectName = (ScrollView) findViewById(R.id.scroll_project_name);

			ViewTreeObserver vto = scrollProjectName.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Runs after layout, when both line height and measured height are known; with
					// a 40 px line height the cap is 200 px, and only a taller scroll view is
					// shrunk to it, so short titles keep their natural height.
					int height = txtProjectName.getLineHeight() * MAX_LINES;

					if(scrollProjectName.getHeight() > height) {
		                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		                scrollProjectName.setLayoutParams(layoutParams);
					}

					// Removing the listener stops it from running on every later layout pass; API
					// levels below 16 only offer the older removeGlobalOnLayoutListener name.
					if (Build.VERSION.SDK_INT < 16) {
						scrollProjectName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						scrollProjectName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
			String projectno = "";
			// The optional project number is appended in parentheses: number "A12" with project
			// number "778" shows "A12 (778)"; without it, only the number is shown.
			if(ProjectHelper.hasContent(project.getProjectNumber())){
				projectno = 	" (" + project.getProjectNumber() + ")";
			}
			// After the text fields, the project is passed to the contact pager fragment, which
			// reloads its contacts for it.
			txtProjectNumber.setText(project.getNumber() + projectno);
			
			txtProjectType.setText(EnumUtil.lookUpProjectType(project.getType()));

			((ProjectDetailsViewpagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_com_chan)).setProject(project);
		}
		
		((ImageView) findViewById(R.id.img_button_navigate)).setOnClickListener(view -> {
            // Builds a google.navigation URI from the project's latitude and longitude and hands
            // it to whichever app handles ACTION_VIEW for it.
            String url = "google.navigation:q=" + project.getAddressLatitude()+","+project.getAddressLongitude();
            Intent navigateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(navigateIntent);
        });
		
	}
	
	// loader
	@Nullable
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(projectId != null) {
            return ProjectQuery.byId(projectId).createLoader(this);
        }
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ProjectCursor projectCursor = (ProjectCursor) cursor;
		// An empty result means the project row is no longer there, so a short toast is shown and
		// the activity finishes; otherwise the first row is rendered and the cursor itself is kept
		// as the current project for the select action.
		if (projectCursor.moveToFirst()){
			displayInfo(projectCursor.getParcelableInstance());
			this.project = projectCursor;
		}
		else {
			Toast.makeText(this, R.string.project_has_been_deleted, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
