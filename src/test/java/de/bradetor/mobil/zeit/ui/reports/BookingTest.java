/*
 * Walks the main booking screen as a user would after the first start: a report text, a project
 * from the list, the suggestions or the map, the crew, the time and a note, then the booking. It
 * checks the logged report and the uploaded JSON. It also covers cases where booking is refused
 * and the action bar links to other screens. Every activity is built through controller and
 * recorded in started. open pauses and stops the main screen and builds what it started, and back
 * destroys the front screen and restarts the main one. tearDown destroys whatever is still alive
 * and takes its lifecycle into account.
 */
package de.bradetor.mobil.zeit.ui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportCursor;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.sync.SyncService;
import de.bradetor.mobil.zeit.ui.SettingsActivity;
import de.bradetor.mobil.zeit.ui.employees.GangListActivity;
import de.bradetor.mobil.zeit.ui.notification.NotificationListActivity;
import de.bradetor.mobil.zeit.ui.projects.CustomMapFragment;
import de.bradetor.mobil.zeit.ui.projects.ProjectListFragment;
import de.bradetor.mobil.zeit.ui.projects.ProjectSuggestionFragment;
import de.bradetor.mobil.zeit.ui.reportlog.ReportLogActivity;
import de.bradetor.mobil.zeit.ui.projects.ProjectOverviewActivity;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Booking on the main screen, reached as after the first start. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller built, in order; back treats the last one as the screen in front.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Controllers already paused and stopped by open, which tearDown must destroy without stopping
	 * again.
	 */
	private final Set<ActivityController<?>> stopped = new HashSet<>();

	@Before
	public void firstStart() throws Exception {
		FirstStarted.reach(app, FirstStarted.sample());
	}

	@After
	public void tearDown() throws Exception {
		// Waits for pending async work before the activities are torn down.
		FirstStarted.awaitAsyncTasks();
		// Stopped controllers go straight to destroy; the others are paused and stopped first so
		// the lifecycle order holds.
		for (ActivityController<?> c : started) if (!c.get().isDestroyed()) (stopped.contains(c) ? c : c.pause().stop()).destroy();
		SoapServer.stop();
	}

	@Test
	public void bookReportTextProjectCrewTimeAndNote() throws Exception {
		ActivityController<ReportOverviewActivity> mc = controller(ReportOverviewActivity.class, null);
		ReportOverviewActivity main = mc.get();
		Button report = main.findViewById(R.id.btn_report);
		// A GPS fix is simulated before a project is chosen, so the screen has a position to
		// compare projects with.
		at(53.5503, 10.0007);
		// report text
		pickReportText(main);
		assertEquals("Arbeitsbeginn", ((Button) main.findViewById(R.id.btn_report_text)).getText().toString());
		// With a report text but no project, the book button shows this refusal text.
		assertEquals("Kein Vorgang ausgewählt", report.getText().toString());
		// project from the list
		main.findViewById(R.id.layout_entry).performClick();
		ProjectOverviewActivity projects = (ProjectOverviewActivity) open(mc);
		ListView list = fragment(projects, ProjectListFragment.class).getView().findViewById(R.id.liv_projects);
		await(() -> list.getAdapter().getCount() == 5);
		// The adapter has its five rows, but row() only searches child views, which populateItems
		// creates.
		shadowOf(list).populateItems();
		row(list, "Dachsanierung Lindenstraße").findViewById(R.id.layout_entry).performClick();
		back(mc);
		assertEquals("Dachsanierung Lindenstraße", ((TextView) main.findViewById(R.id.txt_project_name)).getText().toString());
		// crew: Jonas Keller joins Anna Berger
		main.findViewById(R.id.layout_employees).performClick();
		Activity employees = open(mc);
		ListView crew = employees.findViewById(R.id.liv_employees);
		await(() -> crew.getAdapter().getCount() == 3);
		shadowOf(crew).populateItems();
		((CheckBox) row(crew, "Keller, Jonas").findViewById(R.id.checkbox)).performClick();
		back(mc);
		// Crew members are listed first name first, joined by ", ", while the list rows show
		// surname first.
		assertEquals("Anna Berger, Jonas Keller", ((TextView) main.findViewById(R.id.txt_employees)).getText().toString());
		// time and note
		main.findViewById(R.id.datetime).performClick();
		Activity time = open(mc);
		((TimePicker) time.findViewById(R.id.picker_time)).setHour(7);
		((TimePicker) time.findViewById(R.id.picker_time)).setMinute(30);
		((androidx.appcompat.app.AppCompatActivity) time).getSupportActionBar().getCustomView().findViewById(R.id.actionbar_set).performClick();
		back(mc);
		assertEquals("07:30", ((TextView) main.findViewById(R.id.txt_time)).getText().toString());
		main.findViewById(R.id.layout_bottom).performClick();
		Activity note = open(mc);
		((EditText) note.findViewById(R.id.edt_note)).setText("Gerüst aufgebaut");
		back(mc);
		assertEquals("Gerüst aufgebaut", ((TextView) main.findViewById(R.id.txt_note)).getText().toString());
		// book
		assertEquals(app.getString(R.string.send_report), report.getText().toString());
		long booked = ReportHelper.getReportId(app);
		report.performClick();
		idle();
		// Booking starts a new current report, so its id changes.
		assertTrue(ReportHelper.getReportId(app) != booked);
		LoggedReportCursor logged = LoggedReportQuery.all().execute(app);
		assertTrue(logged.moveToFirst());
		assertEquals("P100", logged.getProjectServerId());
		// The logged report stores the crew newline-separated.
		assertEquals("Anna Berger\nJonas Keller", logged.getEmployees());
		logged.close();
		assertEquals(app.getString(R.string.reporttext_not_specified), ((Button) main.findViewById(R.id.btn_report_text)).getText().toString());
		// the sync uploads it
		runSync();
		await(() -> new JsonParser().parse(SoapServer.received()).getAsJsonObject().getAsJsonArray("bookings").size() > 0);
		JsonArray bookings = new JsonParser().parse(SoapServer.received()).getAsJsonObject().getAsJsonArray("bookings");
		assertEquals(1, bookings.size());
		JsonObject booking = bookings.get(0).getAsJsonObject();
		assertEquals("P100", booking.getAsJsonObject("vorgangBuchungskategorieRef").getAsJsonObject("vorgangRef").get("vorgangID").getAsString());
		// The crew goes out as an array of employee ids, in the order shown.
		assertEquals("[\"M1\",\"M2\"]", booking.get("mitarbeiter").toString());
		assertEquals("Gerüst aufgebaut", booking.get("bemerkung").getAsString());
		// Only the time part is fixed; the date depends on the day the test runs.
		assertTrue(booking.get("timestamp").getAsString().endsWith("T07:30:00"));
	}

	@Test
	public void projectFromSuggestionsAndMapAndRefusals() throws Exception {
		ActivityController<ReportOverviewActivity> mc = controller(ReportOverviewActivity.class, null);
		ReportOverviewActivity main = mc.get();
		Button report = main.findViewById(R.id.btn_report);
		at(53.5503, 10.0007);
		pickReportText(main);
		// the suggestions near by
		main.findViewById(R.id.layout_entry).performClick();
		ProjectOverviewActivity projects = (ProjectOverviewActivity) open(mc);
		ListView near = fragment(projects, ProjectSuggestionFragment.class).getView().findViewById(R.id.liv_projects);
		await(() -> near.getAdapter().getCount() > 0);
		shadowOf(near).populateItems();
		row(near, "Dachsanierung Lindenstraße").findViewById(R.id.layout_entry).performClick();
		back(mc);
		assertEquals(app.getString(R.string.send_report), report.getText().toString());
		// the crew emptied: refused
		main.findViewById(R.id.layout_employees).performClick();
		Activity employees = open(mc);
		ListView crew = employees.findViewById(R.id.liv_employees);
		await(() -> crew.getAdapter().getCount() == 3);
		shadowOf(crew).populateItems();
		((CheckBox) row(crew, "Berger, Anna").findViewById(R.id.checkbox)).setChecked(false);
		back(mc);
		// With no crew member, the button shows this text and is disabled.
		assertEquals("Kein Mitarbeiter ausgewählt", report.getText().toString());
		assertFalse(report.isEnabled());
		main.findViewById(R.id.layout_employees).performClick();
		Activity employees2 = open(mc);
		ListView crew2 = employees2.findViewById(R.id.liv_employees);
		await(() -> crew2.getAdapter().getCount() == 3);
		shadowOf(crew2).populateItems();
		((CheckBox) row(crew2, "Keller, Jonas").findViewById(R.id.checkbox)).setChecked(true);
		back(mc);
		// a project 10 km off, chosen on the map: refused
		main.findViewById(R.id.layout_entry).performClick();
		projects = (ProjectOverviewActivity) open(mc);
		CustomMapFragment mapFragment = fragment(projects, CustomMapFragment.class);
		GoogleMap[] map = new GoogleMap[1];
		mapFragment.getMapAsync(m -> map[0] = m);
		idle();
		// The test's GoogleMap exposes its markers and info-window listener as fields. The test
		// waits until at least three markers are placed.
		await(() -> map[0].markers.size() >= 3);
		// Picks the marker whose latitude lies within 1e-4 of the school project's.
		Marker school = map[0].markers.stream().filter(m -> Math.abs(m.getPosition().latitude - 53.4606) < 1e-4).findFirst().get();
		map[0].onInfoWindowClick.onInfoWindowClick(school);
		back(mc);
		assertEquals("Wartung Heizung Schulstraße", ((TextView) main.findViewById(R.id.txt_project_name)).getText().toString());
		// The refusal names the whole distance in the _km unit, for example "Noch 10" followed by
		// that string and " entfernt".
		assertTrue(report.getText().toString().matches("Noch \\d+" + app.getString(R.string._km) + " entfernt"));
		assertFalse(report.isEnabled());
	}

	@Test
	public void actionBarListAndOverflowOpenTheOtherScreens() {
		for (String[] section : new String[][] {{"Buchungsprotokoll", ReportLogActivity.class.getName()}, {"Kolonnenverwaltung", GangListActivity.class.getName()},
				{"Erinnerungen", NotificationListActivity.class.getName()}}) {
			ReportOverviewActivity main = start(ReportOverviewActivity.class);
			ActionBar bar = main.getSupportActionBar();
			// Index 0 is the booking screen itself, so the loop selects entries 1 to 3, each on a
			// fresh main screen.
			int index = java.util.Arrays.asList("Buchung", "Buchungsprotokoll", "Kolonnenverwaltung", "Erinnerungen").indexOf(section[0]);
			bar.setSelectedNavigationItem(index);
			idle();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(section[1], next.getComponent().getClassName());
			// Switching sections finishes the main screen, not just covering it.
			assertTrue(main.isFinishing());
		}
		ReportOverviewActivity main = start(ReportOverviewActivity.class);
		shadowOf(main).clickMenuItem(R.id.action_imprint);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private void pickReportText(ReportOverviewActivity main) {
		main.findViewById(R.id.btn_report_text).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog lists four report texts; the first is picked through the shadow's
		// performItemClick.
		await(() -> dialog.getListView().getAdapter().getCount() == 4);
		shadowOf(dialog.getListView()).performItemClick(0);
		idle();
	}

	private static <F extends Fragment> F fragment(AppCompatActivity activity, Class<F> type) {
		// Returns the first fragment of that type; get() throws if the activity holds none.
		return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
	}

	/** Opens the job window; runs the SyncService the dispatcher starts. */
	private void runSync() {
		// Advancing the clock five seconds opens the sync job's window. Only SyncService starts
		// are run, and other started services are taken off the queue and dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(SyncService.class.getName())) Robolectric.buildService(SyncService.class, service).create().startCommand(0, 1);
		}
	}

	/** The activity the main screen started, in front of it. */
	private Activity open(ActivityController<?> main) {
		// Reads the started intent before pausing and stopping main, then builds that class with
		// the same intent.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		stopped.add(main.pause().stop());
		try {
			return controller(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves the screen in front and comes back to the main screen. */
	private void back(ActivityController<?> main) {
		// open appended the front screen last, so it is taken from the end of started.
		ActivityController<?> top = started.get(started.size() - 1);
		if (!top.get().isFinishing()) top.get().finish();
		top.pause().stop().destroy();
		// restart() returns the same controller, so removing it from stopped marks main as running
		// again.
		stopped.remove(main.restart().resume());
		idle();
	}

	private void at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Accuracy and a current time are set so the fix carries the fields a device fix would
		// have.
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	private static View row(ListView list, String text) {
		// Only child views are searched, so the list must be populated. A row matches if its
		// joined texts contain the text anywhere.
		for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError(text + " not in list");
	}

	/**
	 * Joins the text of every nested TextView, each followed by "|". A row holding views "A" and
	 * "B" gives "A|B|", and a lone TextView gives its text with no separator.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
		return b.toString();
	}

	private <A extends Activity> A start(Class<A> type) {
		return controller(type, null).get();
	}

	private <A extends Activity> ActivityController<A> controller(Class<A> type, Intent intent) {
		// With no intent, a plain intent for the class is used. The controller is recorded before
		// setup so tearDown also reaches screens whose setup failed.
		ActivityController<A> c = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent);
		started.add(c);
		c.setup();
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Same polling as elsewhere: up to 500 rounds of 10 ms with a looper drain. An interrupt
	 * becomes an AssertionError, so callers need no throws clause.
	 */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
