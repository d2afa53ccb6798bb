/*
 * Drives the reminder feature end to end under Robolectric. Reminders are created, edited and
 * deleted through NotificationListActivity, ManageNotificationActivity, TimeSettingActivity and
 * SelectLocationActivity. The tests then check the alarms held by the shadow AlarmManager, the
 * geofence PendingIntent, the posted notifications and the booking JSON that SoapServer received.
 * Screens are chained by reading the next started activity from the current one's shadow and
 * building it with that intent, and results are handed back through receiveResult. Robolectric
 * does not run started services on its own, so runService runs them, and await polls a condition
 * while draining the main looper.
 */
package de.bradetor.mobil.zeit.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.notification.NotificationCursor;
import de.bradetor.mobil.zeit.data.notification.NotificationQuery;
import de.bradetor.mobil.zeit.data.notification.NotificationService;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Reminders by time and place, through the real screens and NotificationService. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	/**
	 * The shared application; setUp brings it through the first start before each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's AlarmManager, assigned in setUp; the tests count and fire its scheduled
	 * alarms.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		// a finger, not a keyboard: no view holds focus (the picker's focused hour field would restore its old value)
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// The first start leaves an activity start pending, and the next line builds the main
		// screen from that intent so the app gets there as it would on a device.
		FirstStarted.reach(app, FirstStarted.sample());
		Robolectric.buildActivity(ReportOverviewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		// Stops the fake server so the next test's first start begins with its own.
		SoapServer.stop();
	}

	@Test
	public void createEditDeleteAndSwitchAll() throws Exception {
		NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		// A time reminder from 7:30 to 8:00; the place reminder below passes zeros because its
		// times are never picked.
		long time = create(list, 7, 30, 8, 0, false);
		long place = create(list, 0, 0, 0, 0, true);
		// Both alarms belong to the time reminder: once it is deleted further down, the count
		// drops to zero while the place reminder remains.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// With FLAG_NO_CREATE a non-null result proves the app itself registered the geofence
		// PendingIntent for this reminder.
		assertNotNull(geofenceIntent(place));

		// edit: the time reminder ends at 9:00
		list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.liv_notifications);
		await(() -> rows.getCount() == 2);
		// rowOf finds the row by its view tag, which has to hold the reminder id as a Long.
		rows.performItemClick(rowOf(rows, time), 0, 0);
		ManageNotificationActivity edit = next(list, ManageNotificationActivity.class);
		pickTime(edit, R.id.btn_end, 9, 0);
		shadowOf(edit).clickMenuItem(R.id.action_save);
		// The count is still two after the edit, so saving reschedules the reminder's alarms in
		// place of adding new ones.
		assertEquals(2, alarms.getScheduledAlarms().size());
		NotificationCursor n = NotificationQuery.byId(time).execute(app);
		assertTrue(n.moveToFirst());
		assertEquals("09:00", TimeSettingActivity.SDF_TIME.format(n.getEnd()));
		n.close();

		// delete it again: its alarms go too
		shadowOf(edit).clickMenuItem(R.id.actionbar_delete);
		assertEquals(1, NotificationQuery.all().execute(app).getCount());
		assertEquals(0, alarms.getScheduledAlarms().size());

		// all off and on in the action bar
		ToggleButton toggle = list.findViewById(R.id.toggleForActionBar);
		toggle.performClick();
		// Each default is the opposite of the expected value, so a missing preference key fails
		// the check.
		assertTrue(!app.getSharedPreferences("App.Preferences", 0).getBoolean("NotificationsActive", true));
		toggle.performClick();
		assertTrue(app.getSharedPreferences("App.Preferences", 0).getBoolean("NotificationsActive", false));
	}

	@Test
	public void alarmAndGeofenceShowReminderAndBuchenUploads() throws Exception {
		// The reminder starts now so its begin alarm is due. The end is capped at 23 so it stays
		// on the same day: at 14:05 it runs 14:05 to 15:59, at 23:40 it runs 23:40 to 23:59.
		Calendar now = Calendar.getInstance();
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
		NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		long time = create(list, h, m, Math.min(h + 1, 23), 59, false);
		long place = create(list, 0, 0, 0, 0, true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// the begin alarm fires at its time
		alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getSavedIntent().getAction().equals("TIMEFRAME:BEGIN_" + time)).findFirst().get());
		runService();
		NotificationCursor n = NotificationQuery.byId(time).execute(app);
		n.moveToFirst();
		// The notification id is the reminder id cast to int, and its title must equal the
		// reminder's report text title.
		assertEquals(n.getReportTextTitle(), shadowOf(nm).getNotification((int) time).extras.getString("android.title"));
		n.close();

		// entering the place: the platform sends the geofence's PendingIntent
		Location site = new Location(LocationManager.GPS_PROVIDER);
		site.setLatitude(53.5503);
		site.setLongitude(10.0007);
		// A location fix is simulated before the geofence intent is sent, with
		// KEY_PROXIMITY_ENTERING true as the platform would set it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(site);
		geofenceIntent(place).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		runService();
		android.app.Notification shown = shadowOf(nm).getNotification((int) place);
		assertTrue(shown.extras.getString("android.text").contains("Lindenstraße 12"));

		// after a restart the boot broadcast reinstalls the alarms
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Every alarm is cancelled, so the count below proves the boot broadcast scheduled them
		// again.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) am.cancel(a.operation);
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		idle();
		assertEquals(2, alarms.getScheduledAlarms().size());

		// "Buchen" books the report and the sync uploads it
		assertEquals(ReportOverviewActivity.class.getName(), shadowOf(shown.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("Buchen", shown.actions[1].title.toString());
		shown.actions[1].actionIntent.send();
		runService();
		// Booking from the notification removes it.
		assertNull(shadowOf(nm).getNotification((int) place));
		// the sync job's window opens a second later
		await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); runService(); return bookings().size() > 0; });
		JsonObject booking = bookings().get(0).getAsJsonObject();
		assertEquals("P100", booking.getAsJsonObject("vorgangBuchungskategorieRef").getAsJsonObject("vorgangRef").get("vorgangID").getAsString());
		assertEquals("1", booking.get("zeitMeldungID").getAsString());
	}

	/** Adds a reminder on the list's add button: first report text; the time or project P100. */
	private long create(NotificationListActivity list, int bh, int bm, int eh, int em, boolean place) throws Exception {
		shadowOf(list).clickMenuItem(R.id.action_add);
		ManageNotificationActivity manage = next(list, ManageNotificationActivity.class);
		manage.findViewById(R.id.btn_report_text).performClick();
		idle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		await(() -> dlg.getListView().getCount() > 0);
		// Always picks the first report text in the dialog.
		dlg.getListView().performItemClick(dlg.getListView().getAdapter().getView(0, null, dlg.getListView()), 0, 0);
		idle();
		if (place) {
			manage.findViewById(R.id.cb_anytime).performClick();
			manage.findViewById(R.id.btn_location).performClick();
			SelectLocationActivity select = next(manage, SelectLocationActivity.class);
			ListView projects = select.findViewById(R.id.listView);
			await(() -> projects.getCount() > 0);
			int i = 0;
			while (!((TextView) projects.getAdapter().getView(i, null, projects).findViewById(android.R.id.text1)).getText().toString().startsWith("Dachsanierung")) i++;
			projects.performItemClick(projects.getAdapter().getView(i, null, projects), i, 0);
			result(manage, select);
		} else {
			pickTime(manage, R.id.btn_begin, bh, bm);
			pickTime(manage, R.id.btn_end, eh, em);
		}
		shadowOf(manage).clickMenuItem(R.id.action_save);
		// A successful save finishes the manage screen.
		assertTrue(manage.isFinishing());
		NotificationCursor all = NotificationQuery.all().execute(app);
		// Relies on all() listing the newest reminder last.
		all.moveToLast();
		long id = all.getId();
		all.close();
		return id;
	}

	/**
	 * Opens the time screen for the given button, sets the picker, confirms with the action bar's
	 * set button and passes the result back. The touch mode set in setUp keeps the hour from being
	 * reset.
	 */
	private void pickTime(ManageNotificationActivity manage, int button, int hour, int minute) {
		manage.findViewById(button).performClick();
		TimeSettingActivity picker = next(manage, TimeSettingActivity.class);
		TimePicker tp = picker.findViewById(R.id.pickertime);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		picker.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_set).performClick();
		result(manage, picker);
	}

	private static void result(Activity to, Activity from) {
		// The result goes to the request taken from the started-for-result record, so the request
		// code matches what the activity asked for.
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	private static <A extends Activity> A next(Activity from, Class<A> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails fast if the started activity is not the expected one, before building it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		A a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/**
	 * Builds each row view from the adapter and compares its tag with the id as a Long; if no row
	 * matches, it throws.
	 */
	private static View rowOf(ListView rows, long id) {
		for (int i = 0; i < rows.getCount(); i++) {
			View v = rows.getAdapter().getView(i, null, rows);
			if (Long.valueOf(id).equals(v.getTag())) return v;
		}
		throw new AssertionError("no row " + id);
	}

	private PendingIntent geofenceIntent(long id) {
		// Request code 0 and the app's geofence intent for the id. FLAG_NO_CREATE returns null
		// when no matching PendingIntent exists, and never creates one.
		return PendingIntent.getService(app, 0, NotificationService.newGeofenceIntent(app, id), PendingIntent.FLAG_NO_CREATE);
	}

	private static JsonArray bookings() {
		// SoapServer.received() is parsed as a JSON object whose "bookings" array lists the
		// uploads.
		return new JsonParser().parse(SoapServer.received()).getAsJsonObject().getAsJsonArray("bookings");
	}

	/** Runs the services the app started, as the platform would. */
	@SuppressWarnings("unchecked")
	private void runService() {
		Intent intent;
		// Loops until no started service remains, so services started while another one runs are
		// run too.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type;
			try {
				type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Creates the service and delivers one start command with start id 1.
			Service s = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
			// An IntentService works on its own looper, read by reflection from mServiceLooper;
			// idling it runs the queued intent.
			if (s instanceof IntentService) shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms sleep plus a looper drain, about five seconds; the assert
		// fails if the condition is still false.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
