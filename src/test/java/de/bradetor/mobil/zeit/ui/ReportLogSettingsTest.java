/*
 * Exercises the booking log and its details screen, the settings and licences screens, and the
 * sync error screen. Each test starts from an app brought past first start by FirstStarted.reach.
 * book() creates bookings directly through ReportHelper and ReportEditor, always on project P100,
 * and always leaves a new report begun. list() and map() reach into fragments to get the pager's
 * current list and the details map. idle here advances the looper clock 100 ms, so short delayed
 * posts also run.
 */
package de.bradetor.mobil.zeit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.sync.soap.SOAPConnector;
import de.bradetor.mobil.zeit.sync.tasks.GetProfileTask;
import de.bradetor.mobil.zeit.sync.tasks.PutAllReportsTask;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.ui.projectdetails.ProjectDetailsActivity;
import de.bradetor.mobil.zeit.ui.reportlog.ReportLogActivity;
import de.bradetor.mobil.zeit.ui.reportlog.ReportLogDetailsActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.Settings;
import de.bradetor.mobil.zeit.util.TimeUtil;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Booking log, settings and licences, sync error message, through their activities. */
@RunWith(RobolectricTestRunner.class)
public class ReportLogSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Settings settings;

	@Before
	public void firstStart() throws Exception {
		// Taken from Trampolin's app scope, whereas the other test classes construct Settings
		// directly.
		settings = Trampolin.getAppScope().getInstance(Settings.class);
		FirstStarted.reach(app, FirstStarted.sample());
	}

	@After
	public void stopServer() {
		SoapServer.stop();
	}

	/** A booking as the main screen's "Buchen" makes it: report text, project, crew, then end and begin. */
	private void book(String reportText, String... employees) {
		// Reuses the report left open by the previous book() call and begins one only when none is
		// open.
		if (ReportHelper.getReport(app) == null) ReportHelper.beginNewReport(app);
		ReportHelper.getReportEditor(app).setProjectServerId("P100").setReportTextServerId(reportText).commit(app);
		// Each employee is added by local row id, looked up from its server id.
		for (String e : employees) ReportEditor.addToEmployee(app, ReportHelper.getReportId(app), employee(e));
		Location location = new Location("gps");
		location.setLatitude(53.55);
		location.setLongitude(9.99);
		// Ends the booking with a fixed location, which the details map shows as a marker. A new
		// report is then begun, so later edits apply to the next booking.
		ReportHelper.endCurrentReport(app, location);
		ReportHelper.beginNewReport(app);
	}

	private long employee(String serverId) {
		// Fails the test if no employee has that server id.
		EmployeeCursor c = EmployeeQuery.all().where("serverId = ?", serverId).execute(app);
		assertTrue(c.moveToFirst());
		long id = c.getId();
		c.close();
		return id;
	}

	@Test
	public void logShowsTodaysBookingsOpensDetailsSwipesAndExportsCsv() throws Exception {
		book("1", "M1");
		// The notes go onto the report left open by book(), so they belong to the second booking
		// ("Fahrt"), as the CSV row below confirms.
		ReportHelper.getReportEditor(app).setNotes("Rinne; Fallrohr").commit(app);
		book("2", "M1", "M2");
		FragmentActivity log = Robolectric.buildActivity(ReportLogActivity.class).setup().get();
		ViewPager pager = log.findViewById(R.id.viewpager);
		ListView today = list(pager);
		// The list is loaded on a worker thread. Index 0 is the first booking, so the list runs
		// oldest first.
		await(() -> today.getCount() == 2);
		assertEquals("Arbeitsbeginn", ((TextView) today.getAdapter().getView(0, null, today).findViewById(R.id.txt_report_text)).getText().toString());

		// Clicking row 1, the second booking, starts the details screen with an intent that is
		// then used to build it.
		today.getAdapter().getView(1, null, today).findViewById(R.id.layout_logged_report).performClick();
		Intent details = shadowOf(log).getNextStartedActivity();
		FragmentActivity screen = Robolectric.buildActivity(ReportLogDetailsActivity.class, details).setup().get();
		idle();
		assertEquals("Fahrt", ((TextView) screen.findViewById(R.id.txt_report_text)).getText().toString());
		assertEquals("Dachsanierung Lindenstraße", ((TextView) screen.findViewById(R.id.txt_project_name)).getText().toString());
		assertEquals("Anna Berger\nJonas Keller", ((TextView) screen.findViewById(R.id.txt_employees)).getText().toString());
		screen.findViewById(R.id.layout_project).performClick();
		assertEquals(ProjectDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The booking's stored location must show up as a marker.
		assertFalse(map(screen).markers.isEmpty());

		pager.setCurrentItem(0, true);
		// Smooth scrolling is driven by clock time, so each round moves the clock one second and
		// lets the pager compute its scroll.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			pager.computeScroll();
		}
		await(() -> pager.getCurrentItem() == 1 && list(pager).getCount() == 0);
		// 86400000 ms is one day, so page 1's title must be yesterday's date in DAY_FMT.
		assertEquals(TimeUtil.DAY_FMT.format(new Date(System.currentTimeMillis() - 86400000L)), pager.getAdapter().getPageTitle(1).toString());

		shadowOf(log).clickMenuItem(R.id.btn_export_reports);
		// The export starts a chooser; the wrapped intent carries the CSV as a stream URI.
		Intent share = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri csv = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI must use the app's provider authority and the path reports/ followed by the file
		// name.
		assertEquals("content://de.bradetor.mobil.zeit.provider/reports/" + csv.getLastPathSegment(), csv.toString());
		// the provider's file, read directly: closing a provider's descriptor needs java.io opened to Robolectric
		List<String> rows = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "pds/reports/" + csv.getLastPathSegment()).toPath());
		// A header plus one row per booking, newest first. Row 1 is "Fahrt", whose notes contain
		// the ';' separator and so appear quoted, with two employees; row 2 is the first booking
		// with one employee and empty notes.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).startsWith("Datum;Uhrzeit;Buchungstyp;Meldungstext;"));
		String day = new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + ";";
		assertTrue(rows.get(1), rows.get(1).startsWith(day) && rows.get(1).endsWith(";Fahrt;Fahrt;Auftrag;Dachsanierung Lindenstraße;A-100;\"Rinne; Fallrohr\";2;Anna Berger, Jonas Keller"));
		assertTrue(rows.get(2), rows.get(2).startsWith(day) && rows.get(2).endsWith(";Beginn;Arbeitsbeginn;Auftrag;Dachsanierung Lindenstraße;A-100;;1;Anna Berger"));
	}

	@Test
	public void detailsShowTheirPlaceWithoutLocationPermission() throws Exception {
		book("1", "M1");
		// Location permissions are denied only after booking. The map must still show the
		// booking's marker but not enable the my-location layer.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		FragmentActivity log = Robolectric.buildActivity(ReportLogActivity.class).setup().get();
		ListView today = list(log.findViewById(R.id.viewpager));
		await(() -> today.getCount() == 1);
		today.getAdapter().getView(0, null, today).findViewById(R.id.layout_logged_report).performClick();
		FragmentActivity screen = Robolectric.buildActivity(ReportLogDetailsActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();
		idle();
		GoogleMap map = map(screen);
		assertFalse(map.markers.isEmpty());
		assertFalse(map.myLocationEnabled);
	}

	/** The details screen's map, once it is ready. */
	private static GoogleMap map(FragmentActivity screen) {
		Fragment location = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_logged_report_location);
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) location.getChildFragmentManager().findFragmentById(R.id.project_map)).getMapAsync(m -> map[0] = m);
		// Idles so that the callback has run; if it has not, the method returns null.
		idle();
		return map[0];
	}

	@Test
	public void driverChosenInSettingsGoesWithNextUploadedReport() throws Exception {
		Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Spinner driver = screen.findViewById(R.id.driver);
		// The spinner is filled asynchronously, and four entries are expected here.
		await(() -> driver.getCount() == 4);
		assertEquals(app.getString(R.string.send_location_info, ""), ((TextView) screen.findViewById(R.id.txt_send_location_info)).getText().toString());
		long keller = employee("M2");
		// Selects the position whose item id equals that employee's local row id.
		for (int i = 0; i < driver.getCount(); i++) if (driver.getItemIdAtPosition(i) == keller) driver.setSelection(i);
		// The choice is saved to shared preferences under App.DriverId; -1 stands for no stored
		// value.
		await(() -> app.getSharedPreferences("App.Preferences", 0).getLong("App.DriverId", -1) == keller);

		book("2", "M1", "M2");
		// Uploads directly rather than through the service. The booking must carry the chosen
		// driver's server id, M2.
		assertTrue(new PutAllReportsTask(app).sync(SOAPConnector.getDefaultInstance(app)));
		JsonObject booking = new JsonParser().parse(SoapServer.received()).getAsJsonObject().getAsJsonArray("bookings").get(0).getAsJsonObject();
		assertEquals("M2", booking.get("fahrer").getAsString());
	}

	@Test
	public void analyticsSwitchStopsEventsAndLicencesShowEulaAndChangelog() throws Exception {
		Activity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Log entries under this tag before the toggle; opening the settings screen must already
		// have written at least one.
		int hits = ShadowLog.getLogsForTag("GAv4").size();
		assertTrue(hits > 0);
		CheckBox analytics = screen.findViewById(R.id.cbo_optout);
		assertTrue(analytics.isChecked());
		// Unchecking the box must stop new entries, so opening the licences screen below leaves
		// the count unchanged.
		analytics.performClick();
		screen.findViewById(R.id.btn_licenses).performClick();
		Activity licences = Robolectric.buildActivity(LicenseActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals(hits, ShadowLog.getLogsForTag("GAv4").size());

		// The licences screen must load the EULA from the app's assets.
		assertEquals("file:///android_asset/eula.html", shadowOf((WebView) licences.findViewById(R.id.ww_privacy)).getLastLoadedUrl());
		licences.findViewById(R.id.btn_changelog).performClick();
		assertTrue(shadowOf(licences).getNextStartedActivity().getDataString().endsWith("changelog-app-android.html#19.0"));
		assertFalse(((TextView) licences.findViewById(R.id.txt_license_2)).getText().toString().isEmpty());
	}

	@Test
	public void failedSyncShowsItsMessage() throws Exception {
		// After changing the device id, the profile fetch must fail and start the error screen.
		// The message shown there must contain the server's text naming that id.
		settings.setDeviceId("geraet-9");
		assertFalse(new GetProfileTask(app).sync(SOAPConnector.getDefaultInstance(app)));
		Intent error = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(SyncErrorActivity.class, error).setup().get();
		String shown = ((TextView) screen.findViewById(R.id.sync_error_msg)).getText().toString();
		assertTrue(shown, shown.contains("Gerät unbekannt: geraet-9"));
	}

	private static ListView list(ViewPager pager) {
		// Takes the adapter's fragment for the current position and reads its list view; the page
		// must already have a view.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return page.getView().findViewById(R.id.reportloglist);
	}

	private static void idle() {
		// Moves the clock 100 ms, so posts delayed up to that time also run, unlike a plain
		// idle().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper until the condition holds; loaders and the initial sync run on worker threads. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds, each with a 10 ms sleep and 100 ms of looper time.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
