/*
 * Checks the project details screen, reached from the project list, from the main screen's project
 * card and from the list of projects at one map spot, together with its contact tabs and their
 * channels. setUp runs the first start with sample data, edited by a string replace that adds a
 * web channel after the contact entry ending in that remark, and registers a dialer on the device.
 * await, idle and next are shared helpers from FirstStarted. channels walks the contact pager to
 * the page for a given contact, and click performs an item click and returns the intent it
 * started.
 */
package de.bradetor.mobil.zeit.ui.projectdetails;

import static de.bradetor.mobil.zeit.ui.FirstStarted.await;
import static de.bradetor.mobil.zeit.ui.FirstStarted.idle;
import static de.bradetor.mobil.zeit.ui.FirstStarted.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.ui.projects.ProjectOverviewActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Project details with contacts and their channels, from the project list and from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The replace only changes the data if the sample holds that exact fragment; the first
		// test's count of two channels depends on the added WEB entry.
		FirstStarted.reach(app, FirstStarted.sample().replace("\"bemerkung\": \"Zentrale\"}",
				"\"bemerkung\": \"Zentrale\"}, {\"@typ\": \"WEB\", \"@kategorie\": \"GESCHAEFTLICH\", \"nummer\": \"wohnbau-nord.example\", \"bemerkung\": \"\"}"));
		// a dialer on the device
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("dialer", "Dialer"));
		// Without this filter no activity in the shadow package manager handles ACTION_DIAL with a
		// tel: URI.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("dialer", "Dialer"), new IntentFilter(Intent.ACTION_DIAL) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel"); }});
	}

	@After
	public void tearDown() {
		SoapServer.stop();
	}

	@Test
	public void detailsFromProjectListShowContactsAndChannelsStartActions() throws Exception {
		ProjectOverviewActivity overview = Robolectric.buildActivity(ProjectOverviewActivity.class).setup().get();
		ListView projects = overview.findViewById(R.id.liv_projects);
		// List children exist only after a layout pass, so layout forces one when none are there
		// yet.
		await(() -> projects.getChildCount() > 0 || layout(projects));
		int row = -1;
		for (int i = 0; i < projects.getChildCount(); i++) {
			if ("Dachsanierung Lindenstraße".equals(((TextView) projects.getChildAt(i).findViewById(R.id.txt_project_name)).getText().toString())) row = i;
		}
		projects.getChildAt(row).findViewById(R.id.layout_info).performClick();
		ProjectDetailsActivity details = next(overview, ProjectDetailsActivity.class);
		assertEquals("Dachsanierung Lindenstraße", ((TextView) details.findViewById(R.id.text_project_name)).getText().toString());
		// The id line shows two values, the second in parentheses.
		assertEquals("A-100 (2024-17)", ((TextView) details.findViewById(R.id.text_project_id)).getText().toString());

		ListView channels = channels(details, "Wohnbau Nord GmbH");
		assertEquals(2, channels.getCount());
		assertEquals(Intent.ACTION_SENDTO, click(details, channels, 0).getAction());
		Intent web = click(details, channels, 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://wohnbau-nord.example", web.getDataString());

		ListView person = channels(details, "Petra Hansen");
		Intent dial = click(details, person, 0);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49 170 1234567", dial.getDataString());
	}

	@Test
	public void detailsFromMainScreenProjectCard() throws Exception {
		ReportOverviewActivity main = Robolectric.buildActivity(ReportOverviewActivity.class).setup().get();
		// Sets P200 as the current report's project and commits. The idle lets the main screen
		// show it, and clearing the started activities leaves next() to see only the details
		// start.
		ReportHelper.getReportEditor(app).setProjectServerId("P200").commit(app);
		idle();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.layout_info).performClick();
		ProjectDetailsActivity details = next(main, ProjectDetailsActivity.class);
		assertEquals("Neubau Kita Am Park", ((TextView) details.findViewById(R.id.text_project_name)).getText().toString());
		assertEquals(1, channels(details, "Lars Petersen").getCount());
		details.findViewById(R.id.img_button_navigate).performClick();
		// The navigation intent carries the project's latitude and longitude.
		assertEquals("google.navigation:q=53.5901,10.0203", shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void severalProjectsAtOneMapSpotListedAndOneSelectedForTheReport() throws Exception {
		Robolectric.buildActivity(ReportOverviewActivity.class).setup();
		ArrayList<String> ids = new ArrayList<>();
		// Converts the server ids to local row ids, passed as strings in the list screen's intent.
		for (String p : new String[]{"P100", "P200"}) {
			ProjectCursor c = ProjectQuery.byServerId(p).execute(app);
			c.moveToFirst();
			ids.add(String.valueOf(c.getId()));
			c.close();
		}
		ProjectDetailsListActivity spot = Robolectric.buildActivity(ProjectDetailsListActivity.class, ProjectDetailsListActivity.newIntent(app, ids)).setup().get();
		ListView list = spot.findViewById(R.id.liv_projects_list);
		await(() -> list.getCount() == 2 && layout(list));
		list.getChildAt(1).findViewById(R.id.layout_info).performClick();
		ProjectDetailsActivity details = next(spot, ProjectDetailsActivity.class);
		String title = ((TextView) details.findViewById(R.id.text_project_name)).getText().toString();
		// Selecting from the details screen makes that project the report's project, checked by
		// comparing titles.
		shadowOf(details).clickMenuItem(R.id.action_select);
		ProjectCursor chosen = ProjectQuery.byServerId(ReportHelper.getReport(app).getProjectServerId()).execute(app);
		assertTrue(chosen.moveToFirst());
		assertEquals(title, chosen.getTitle());
		chosen.close();
	}

	/**
	 * Measures with unspecified specs and lays out in a fixed 480 by 2000 box so getChildAt has
	 * rows; returns whether any row exists.
	 */
	private static boolean layout(ListView list) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildCount() > 0;
	}

	/** Selects the contact's tab and returns its channel list, laid out. */
	private static ListView channels(FragmentActivity details, String contact) throws Exception {
		androidx.viewpager.widget.ViewPager pager = details.findViewById(R.id.contact_pager);
		await(() -> pager.getAdapter().getCount() > 0);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Jumps without animation, and the idle lets the page's fragment create its view.
			pager.setCurrentItem(i, false);
			idle();
			// The pages are the pager fragment's children.
			for (Fragment host : details.getSupportFragmentManager().getFragments()) {
				for (Fragment f : host.getChildFragmentManager().getFragments()) {
					if (f instanceof ComChannelFragment && f.getView() != null
							&& contact.equals(((TextView) f.getView().findViewById(R.id.text_contact_name)).getText().toString())) {
						ListView list = f.getView().findViewById(R.id.liv_com);
						await(() -> list.getCount() > 0);
						layout(list);
						return list;
					}
				}
			}
		}
		throw new AssertionError("no tab for " + contact);
	}

	private static Intent click(Activity details, ListView list, int position) {
		// Uses the laid-out child view at the position, so the list must have been laid out first.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return shadowOf(details).getNextStartedActivity();
	}
}
