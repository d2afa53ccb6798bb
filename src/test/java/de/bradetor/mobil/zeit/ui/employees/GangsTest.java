/*
 * Robolectric tests drive the crew screen, the gang list and the gang editor through menus,
 * dialogs and list rows, then check the outcome in the database rather than on screen. Each test
 * starts from FirstStarted's sample state with the report overview created on top of it, and
 * tearDown stops SoapServer. Helpers open the crew screen from the overview and find an employee's
 * checkbox row by its label after forcing a layout. They read back the server ids of a gang's or
 * the current report's employees sorted, so the List.of comparisons do not depend on cursor order.
 */
package de.bradetor.mobil.zeit.ui.employees;

import static de.bradetor.mobil.zeit.ui.FirstStarted.await;
import static de.bradetor.mobil.zeit.ui.FirstStarted.idle;
import static de.bradetor.mobil.zeit.ui.FirstStarted.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.gang.GangCursor;
import de.bradetor.mobil.zeit.data.gang.GangQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Gangs: save the crew as a gang, apply it to a new report, rename it, change its members, delete it. */
@RunWith(RobolectricTestRunner.class)
public class GangsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ReportOverviewActivity main;

	@Before
	public void setUp() throws Exception {
		// The application state is prepared with FirstStarted's sample before the overview is
		// built, because the overview is created from that state.
		FirstStarted.reach(app, FirstStarted.sample());
		main = Robolectric.buildActivity(ReportOverviewActivity.class).setup().get();
		// Lets pending work finish so the overview is ready before a test clicks on it.
		idle();
	}

	@After
	public void tearDown() {
		SoapServer.stop();
	}

	@Test
	public void saveCrewAsGangAndApplyItToNewReport() throws Exception {
		EmployeesActivity crew = employees();
		// A row click toggles that employee in the current report's crew; saving then stores the
		// resulting crew, M1 and M2, as a gang under the typed title.
		row(crew, "Keller, Jonas").performClick();
		shadowOf(crew).clickMenuItem(R.id.action_save);
		idle();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.etx_gang)).setText("Dach");
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("M1", "M2"), members("Dach"));

		ReportHelper.beginNewReport(app);
		crew = employees();
		row(crew, "Keller, Jonas").performClick();
		// The click on the same row toggles M2 out of the new report's crew, so only M1 is left
		// before the gang is chosen.
		assertEquals(List.of("M1"), crewOf());
		chooseFirstGang(crew);
		assertEquals(List.of("M1", "M2"), crewOf());
		// Applying the gang also updates the visible checkbox, not only the stored crew.
		assertTrue(row(crew, "Keller, Jonas").isChecked());

		// a gang chosen while a name search hides one of its members still sets the whole crew
		row(crew, "Keller, Jonas").performClick();
		// The name search filters the list down to the single row awaited below, so the gang's
		// other member is not shown when the gang is chosen.
		crew.onQueryTextSubmit("Berger");
		ListView list = crew.findViewById(R.id.liv_employees);
		await(() -> list.getCount() == 1);
		chooseFirstGang(crew);
		assertEquals(List.of("M1", "M2"), crewOf());
	}

	@Test
	public void manageGangRenamesChangesMembersAndDeletes() throws Exception {
		// The overview's record of started activities is cleared so the following lookup sees only
		// the screen that the navigation selection opens.
		shadowOf(main).clearNextStartedActivities();
		main.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		GangListActivity list = next(main, GangListActivity.class);
		shadowOf(list).clickMenuItem(R.id.action_add);
		ManageGangActivity manage = next(list, ManageGangActivity.class);
		((EditText) manage.findViewById(R.id.etx_gang)).setText("Kita");
		row(manage, "Yilmaz, Mehmet").performClick();
		// Saving finishes the editor and stores the gang at once: its members are read right
		// after, with no wait, as M1 plus the toggled M3.
		shadowOf(manage).clickMenuItem(R.id.action_save);
		assertTrue(manage.isFinishing());
		assertEquals(List.of("M1", "M3"), members("Kita"));

		ListView gangs = list.findViewById(R.id.liv_gangs);
		await(() -> gangs.getCount() == 1);
		// The list is not laid out on its own in the test, so layout() sizes it before getChildAt
		// can return row views.
		layout(gangs);
		assertEquals("Kita", ((TextView) gangs.getChildAt(0).findViewById(R.id.text)).getText().toString());
		// Clicking a gang row opens the editor for that gang, prefilled with its stored title.
		gangs.performItemClick(gangs.getChildAt(0), 0, gangs.getItemIdAtPosition(0));
		manage = next(list, ManageGangActivity.class);
		assertEquals("Kita", ((EditText) manage.findViewById(R.id.etx_gang)).getText().toString());
		((EditText) manage.findViewById(R.id.etx_gang)).setText("Kita Am Park");
		// Two toggles replace M3 with M2, so the renamed gang holds M1 and M2.
		row(manage, "Yilmaz, Mehmet").performClick();
		row(manage, "Keller, Jonas").performClick();
		shadowOf(manage).clickMenuItem(R.id.action_save);
		assertEquals(List.of("M1", "M2"), members("Kita Am Park"));

		layout(gangs);
		gangs.performItemClick(gangs.getChildAt(0), 0, gangs.getItemIdAtPosition(0));
		manage = next(list, ManageGangActivity.class);
		// Deleting from the editor's menu finishes it and leaves no gang rows at all.
		shadowOf(manage).clickMenuItem(R.id.actionbar_delete);
		assertTrue(manage.isFinishing());
		GangCursor all = GangQuery.all().execute(app);
		assertEquals(0, all.getCount());
		all.close();
	}

	/** The crew screen's gang menu, then the first gang in the dialog. */
	private static void chooseFirstGang(EmployeesActivity crew) throws Exception {
		shadowOf(crew).clickMenuItem(R.id.action_gang);
		idle();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's list fills asynchronously, so it is clicked only once it has a row; the
		// null view and id 0 pass just position 0 to its listener.
		await(() -> choose.getListView().getCount() > 0);
		choose.getListView().performItemClick(null, 0, 0);
		idle();
	}

	private EmployeesActivity employees() throws Exception {
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.layout_employees).performClick();
		return next(main, EmployeesActivity.class);
	}

	/** The employee's checkbox row in the screen's list. */
	private static CheckBox row(android.app.Activity screen, String name) throws Exception {
		ListView list = screen.findViewById(R.id.liv_employees);
		// Exactly three rows are required, so row() is called only while no search filters the
		// list.
		await(() -> list.getCount() == 3);
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = list.getChildAt(i).findViewById(R.id.checkbox);
			// Matching is on the start of the checkbox label, and the first matching row wins.
			if (box.getText().toString().startsWith(name)) return box;
		}
		throw new AssertionError("no row " + name);
	}

	private static void layout(ListView list) {
		// A zero spec is UNSPECIFIED, so the list measures freely; the 480 by 2000 frame then lets
		// it create child views for the rows that fit.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
	}

	private List<String> members(String gang) {
		GangCursor g = GangQuery.all().where("title = ?", gang).execute(app);
		// Fails the test when no gang has this title; with duplicate titles only the first one
		// found is read.
		assertTrue(g.moveToFirst());
		List<String> ids = serverIds(EmployeeQuery.byGangId(g.getId()).execute(app));
		g.close();
		return ids;
	}

	private List<String> crewOf() {
		return serverIds(EmployeeQuery.byReportId(ReportHelper.getReportId(app)).execute(app));
	}

	private static List<String> serverIds(EmployeeCursor c) {
		List<String> ids = new ArrayList<>();
		while (c.moveToNext()) ids.add(c.getServerId());
		c.close();
		java.util.Collections.sort(ids);
		return ids;
	}
}
