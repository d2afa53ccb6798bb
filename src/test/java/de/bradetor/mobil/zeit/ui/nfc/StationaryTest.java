/*
 * Robolectric tests run the first start with the sample server data changed for stationary use,
 * then book from the on-site list screen or from an NFC terminal, while an admin screen writes,
 * reads and erases a tag. firstStart() edits the sample JSON, starts SoapServer on it, fakes NFC
 * hardware and a connected Wi-Fi network, fills Settings, runs InitActivity, and follows the
 * overview's hand-over to the screen it starts. Every activity goes through controller(), which
 * records it for tearDown to pause, stop and destroy. tearDown does this after FirstStarted's
 * async tasks finish, then stops the server and restores the default time zone. Booking results
 * are read from the JSON SoapServer received, after runSync has done the platform's part of
 * starting SyncService.
 */
package de.bradetor.mobil.zeit.ui.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.nfc.LastReport;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.nfc.FieldTag;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.sync.SyncService;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.ui.onsite.OnSiteReportActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.Settings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** A stationary device books for several people, by list or by NFC tag; the admin writes, reads and erases tags. */
@RunWith(RobolectricTestRunner.class)
public class StationaryTest {
	/**
	 * Holds the edited data file for the server for the length of one test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Taken at construction and put back in tearDown, because the NFC test replaces the default
	 * zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() throws Exception {
		FirstStarted.awaitAsyncTasks();
		// Every recorded controller is taken through pause, stop and destroy, whatever state the
		// test left it in.
		for (ActivityController<?> c : started) c.pause().stop().destroy();
		SoapServer.stop();
		TimeZone.setDefault(zone);
	}

	/** First start done with the profile switched to stationary use; returns the screen the main screen sends the user to. */
	private ActivityController<?> firstStart(boolean nfc, boolean oneProject) throws Exception {
		// The sample data is read from a path relative to the working directory and edited as a
		// JSON tree before being written back out.
		JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(new File("stubs/de/bradetor/mobil/zeit/server/sample-data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		data.getAsJsonObject("einstellungen").addProperty("geraetStationaerVerwenden", "true");
		data.getAsJsonObject("einstellungen").addProperty("nfcUnterstuetzungVerwenden", Boolean.toString(nfc));
		if (oneProject) {
			while (data.getAsJsonArray("projects").size() > 1) data.getAsJsonArray("projects").remove(1);
			data.add("buchungsKategorien", new JsonArray());
		}
		File file = tmp.newFile("data.json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The feature flag, the hardware flag and the enabled state are all set to match nfc, so
		// the app sees one consistent NFC setup.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
		ShadowNfcAdapter.setNfcHardwareExists(nfc);
		if (nfc) shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		// A connected Wi-Fi network is reported so that code checking connectivity sees a
		// connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Settings settings = new Settings();
		settings.setEulaAccepted(true);
		// The server URL uses the port returned by SoapServer.start.
		settings.setServerUrl("http://127.0.0.1:" + SoapServer.start(0, file) + "/mobil");
		settings.setDeviceId("geraet-1");
		settings.setUserId("M1");
		// Every permission the manifest requests is granted up front, so initialization does not
		// stop at a permission request.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Activity init = start(InitActivity.class, new Intent(app, InitActivity.class));
		// Initialization runs its sync asynchronously, and the test waits until InitActivity
		// finishes before reading the activity it started.
		await(() -> init.isFinishing());
		Intent main = shadowOf(init).getNextStartedActivity();
		assertEquals(ReportOverviewActivity.class.getName(), main.getComponent().getClassName());
		// the main screen hands over in onCreate and finishes, as Android then runs no onResume
		Activity overview = Robolectric.buildActivity(ReportOverviewActivity.class, main).create().get();
		assertTrue(overview.isFinishing());
		return nextController(overview);
	}

	@Test
	public void bookingForTwoEmployeesOnSharedDevice() throws Exception {
		Activity onSite = firstStart(false, false).get();
		assertTrue(onSite instanceof OnSiteReportActivity);
		// The first report text and the first project are chosen by item clicks on adapter-made
		// views.
		click(onSite.findViewById(R.id.liv_report_texts), 0);
		click(onSite.findViewById(R.id.liv_projects), 0);
		ListView employees = onSite.findViewById(R.id.liv_employees);
		// Checkbox views come straight from the adapter, not from laid-out children; clicking the
		// first two selects M1 and M2, which the booking must list.
		for (int i = 0; i < 2; i++) ((CheckBox) employees.getAdapter().getView(i, null, employees).findViewById(R.id.checkbox)).performClick();
		assertTrue(onSite.findViewById(R.id.btn_report).isEnabled());
		onSite.findViewById(R.id.btn_report).performClick();
		// runSync returns true, so on each poll it only advances time and runs started services
		// before the booking count is checked.
		await(() -> runSync() && bookings().size() == 1);
		assertEquals("[\"M1\",\"M2\"]", bookings().get(0).getAsJsonObject().get("mitarbeiter").toString());
	}

	@Test
	public void onlyProjectGoesWithEachBookingAfterTheScreenReturns() throws Exception {
		ActivityController<?> onSiteC = firstStart(false, true);
		for (int booking = 0; booking < 2; booking++) {
			// Pausing and resuming before each booking stands for the screen coming back; the
			// project is never clicked, so each booking must carry the single project P100.
			Activity onSite = onSiteC.pause().resume().get();
			idle();
			click(onSite.findViewById(R.id.liv_report_texts), 0);
			ListView employees = onSite.findViewById(R.id.liv_employees);
			((CheckBox) employees.getAdapter().getView(0, null, employees).findViewById(R.id.checkbox)).performClick();
			onSite.findViewById(R.id.btn_report).performClick();
		}
		await(() -> runSync() && bookings().size() == 2);
		for (JsonElement b : bookings()) assertEquals("{\"vorgangRef\":{\"vorgangID\":\"P100\",\"vorgangTyp\":\"AUFTRAG\"}}", b.getAsJsonObject().get("vorgangBuchungskategorieRef").toString());
	}

	@Test
	public void adminWritesTagTerminalBooksWithItAdminErasesIt() throws Exception {
		// the terminal tells days apart in the default zone: in one where it is midday now, the bookings moved back by the guard time stay on today
		TimeZone.setDefault(new SimpleTimeZone((int) (43_200_000L - System.currentTimeMillis() % 86_400_000L), "Mittag"));
		ActivityController<?> terminal = firstStart(true, false);
		assertTrue(terminal.get() instanceof NFCStationaryActivity);
		// The admin screen is built next to the terminal, and both stay alive for the whole test.
		ActivityController<NFCAdminActivity> adminC = controller(NFCAdminActivity.class, new Intent(app, NFCAdminActivity.class));
		NFCAdminActivity admin = adminC.get();
		admin.findViewById(R.id.select_employee).performClick();
		Intent pick = shadowOf(admin).getNextStartedActivityForResult().intent;
		EmployeeActivity picker = start(EmployeeActivity.class, pick);
		ListView list = picker.findViewById(R.id.liv_employees);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.text_name);
			// The row whose name starts with the chosen surname is clicked, which sets the
			// picker's result; that code and intent are then delivered to the admin by hand.
			if (name.getText().toString().startsWith("Keller")) name.performClick();
		}
		shadowOf(admin).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		admin.findViewById(R.id.btn_write).performClick();
		// Each tap() gives an intent that newIntent delivers like a tag discovery, and what was
		// written stays on the same tag object for the taps that follow.
		FieldTag tag = new FieldTag();
		adminC.newIntent(tag.tap());
		assertEquals(app.getString(R.string.successfully_written), ShadowToast.getTextOfLatestToast());
		admin.findViewById(R.id.btn_read).performClick();
		adminC.newIntent(tag.tap());
		idle();
		// Reading the tag shows a dialog with the written employee's last name.
		assertEquals("Keller", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtLastname)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		// the terminal: begin, end, a second tap within the guard time
		TextView line1 = terminal.get().findViewById(R.id.txt_line_1);
		terminal.newIntent(tag.tap());
		idle();
		assertEquals(app.getString(R.string.report_welcome), line1.getText().toString());
		// Three taps give welcome, bye after the guard time has passed, and then the
		// multiple-report message for a third tap inside the guard time.
		guardTimePassed();
		terminal.newIntent(tag.tap());
		idle();
		assertEquals(app.getString(R.string.report_bye), line1.getText().toString());
		terminal.newIntent(tag.tap());
		idle();
		assertEquals(app.getString(R.string.multiple_report), line1.getText().toString());

		// special booking and own log: the button, then the tag
		guardTimePassed();
		terminal.get().findViewById(R.id.btn_special_booking).performClick();
		// The button arms a special booking, and the next tap opens its screen for the tag's
		// employee.
		terminal.newIntent(tag.tap());
		Activity special = next(terminal.get());
		click(special.findViewById(R.id.liv_report_texts), 1); // Arbeitsbeginn
		// The report button stays disabled until a project is chosen as well.
		assertFalse(special.findViewById(R.id.btn_report).isEnabled());
		ListView projects = special.findViewById(R.id.liv_projects);
		for (int i = 0; i < projects.getAdapter().getCount(); i++) {
			if (((Project) projects.getAdapter().getItem(i)).getTitle().equals("Dachsanierung Lindenstraße")) click(projects, i);
		}
		assertTrue(special.findViewById(R.id.btn_report).isEnabled());
		special.findViewById(R.id.btn_report).performClick();
		// Booking finishes the special screen at once.
		assertTrue(special.isFinishing());
		terminal.get().findViewById(R.id.btn_logs).performClick();
		terminal.newIntent(tag.tap());
		ListView log = next(terminal.get()).findViewById(R.id.liv_logs);
		idle();
		// The log lists three entries: begin, end and the special booking, because the third
		// terminal tap was refused.
		assertEquals(3, log.getAdapter().getCount());
		await(() -> runSync() && bookings().size() == 3);
		// Every booking belongs to M2, the employee written to the tag.
		for (JsonElement b : bookings()) assertEquals("\"M2\"", b.getAsJsonObject().get("mitarbeiter").toString());
		JsonObject specialBooking = bookings().get(2).getAsJsonObject();
		// The special booking is the third one sent, and carries report text id "1" and project
		// P100.
		assertEquals("1", specialBooking.get("zeitMeldungID").getAsString());
		assertEquals("{\"vorgangRef\":{\"vorgangID\":\"P100\",\"vorgangTyp\":\"AUFTRAG\"}}", specialBooking.get("vorgangBuchungskategorieRef").toString());

		admin.findViewById(R.id.clear_employee).performClick();
		// Writing with the employee cleared erases the tag, so the next read reports it empty.
		admin.findViewById(R.id.btn_write).performClick();
		adminC.newIntent(tag.tap());
		assertEquals(app.getString(R.string.successfully_erased), ShadowToast.getTextOfLatestToast());
		admin.findViewById(R.id.btn_read).performClick();
		adminC.newIntent(tag.tap());
		assertEquals(app.getString(R.string.empty_nfc_tag), ShadowToast.getTextOfLatestToast());
	}

	/** Three minutes pass (the guard time is two): the last booking of employee M2 dates back so far. */
	private static void guardTimePassed() {
		LastReport last = NFCReportHelper.getInstance().getLastReport("M2");
		// 180,000 ms is three minutes taken off the stored timestamp, and the looper clock is
		// moved three minutes as well so that delayed work runs.
		last.setTimestamp(last.getTimestamp() - 180_000);
		NFCReportHelper.getInstance().setLastReport(last);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
	}

	/** The platform's part of a background sync: the job's window opens, the started sync service runs. */
	private boolean runSync() {
		// Two seconds of main-looper time let the scheduled sync start its service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// All started services are drained, but only those aimed at SyncService are built and run.
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
			if (service.getComponent().getClassName().equals(SyncService.class.getName())) Robolectric.buildService(SyncService.class, service).create().startCommand(0, 1);
		}
		// The constant true lets the call sit inside await's condition ahead of the booking check.
		return true;
	}

	private static JsonArray bookings() {
		return new JsonParser().parse(SoapServer.received()).getAsJsonObject().getAsJsonArray("bookings");
	}

	private Activity next(Activity from) {
		return nextController(from).get();
	}

	private ActivityController<?> nextController(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		try {
			// The activity class is loaded from the intent's component name, so the started
			// screen's type need not be known in advance.
			@SuppressWarnings("unchecked") Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return controller(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void click(ListView list, int position) {
		// The row view is made by the adapter for the position and passed with the adapter's item
		// id, then the looper is idled so the click's effects land.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private <A extends Activity> A start(Class<A> type, Intent intent) {
		return controller(type, intent).get();
	}

	private <A extends Activity> ActivityController<A> controller(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		controller.setup();
		idle();
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps and idles between checks; on timeout the failure
		// message is the JSON the server received.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(SoapServer.received(), condition.getAsBoolean());
	}
}
