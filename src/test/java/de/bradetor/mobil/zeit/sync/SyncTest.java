/*
 * Runs the app's sync paths against a SoapServer started in-process on a copy of the sample data,
 * then checks both the local database and what the server received. setUp points Settings at that
 * server on the port start() returns; tests rewrite the data file to change what the server
 * answers next. initialSync drives InitActivity until it opens the main screen. runScheduledSync
 * plays Android's part by starting the requested SyncService and waiting until it stops itself.
 * stopServer drains background tasks before stopping the server.
 */
package de.bradetor.mobil.zeit.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bradetor.mobil.commons.sync.fcm.FirebaseCloudMessaging;
import de.bradetor.mobil.zeit.data.employee.EmployeeCursor;
import de.bradetor.mobil.zeit.data.employee.EmployeeQuery;
import de.bradetor.mobil.zeit.data.enums.ProjectType;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.contact.ContactQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.data.report.ReportQuery;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.sync.soap.SOAPConnector;
import de.bradetor.mobil.zeit.sync.tasks.GetAndConfirmProjectsTask;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.microwave.rt.Query;
import de.velvorio.ms.util.microwave.rt.SafeCursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Initial sync, background sync and push against the stand-in SOAP server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The Robolectric application, which is created anew for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private File data;

	@Before
	public void setUp() throws Exception {
		// the permission step and the QR login
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A fresh temporary file per test, so edits made by one test never reach another.
		data = tmp.newFile();
		// The relative path resolves against the working directory of the test run.
		Files.write(data.toPath(), Files.readAllBytes(Paths.get("stubs/de/bradetor/mobil/zeit/server/sample-data.json")));
		Settings settings = new Settings();
		settings.setServerUrl("http://127.0.0.1:" + SoapServer.start(0, data) + "/mobil");
		settings.setDeviceId("geraet-1");
		settings.setUserId("M1");
	}

	@After
	public void stopServer() throws Exception {
		// Drains background work first, so no task still running calls an already stopped server.
		FirstStarted.awaitAsyncTasks();
		SoapServer.stop();
	}

	/** The initial sync as the QR login starts it: InitActivity runs its loader, then opens the main screen. */
	private void initialSync() throws Exception {
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		// The loader runs on a worker thread. Each round sleeps 20 ms and idles the looper, for at
		// most 500 rounds, about ten seconds.
		for (int i = 0; i < 500 && shadowOf(init.get()).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ReportOverviewActivity.class.getName(), shadowOf(init.get()).getNextStartedActivity().getComponent().getClassName());
		// A finished initial sync must also mark the app as initialized.
		assertTrue(new Settings().isInitialized());
	}

	/** Android's part: start the service the dispatcher asks for once the window is open, until it stops. */
	private void runScheduledSync() throws Exception {
		// Moves the looper clock five seconds ahead, so delayed posts due by then run; these must
		// include the request to start SyncService.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull(start);
		// startCommand(0, 1) means no flags and start id 1.
		ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);
		// Waits the same way as initialSync, until the service calls stopSelf or about ten seconds
		// have passed.
		for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	private static JsonObject received() {
		// Parses the server's record of what the app sent; the tests read regIds,
		// confirmedProjects and bookings from it.
		return new JsonParser().parse(SoapServer.received()).getAsJsonObject();
	}

	/**
	 * Closes the cursor once it is counted, so counting leaves no cursor open.
	 */
	private int count(Query<?> q) {
		SafeCursor c = q.execute(app);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void initialSyncStoresProfileAndProjects() throws Exception {
		// one channel comes without a category
		Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).replace("\"@kategorie\": \"PRIVAT\", ", "").getBytes(StandardCharsets.UTF_8));
		initialSync();
		JsonObject got = received();
		// The device must have registered its messaging token under its device id.
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), got.getAsJsonObject("regIds").get("geraet-1").getAsString());
		// All three projects in the data must be confirmed for this device.
		assertEquals(3, got.getAsJsonObject("confirmedProjects").getAsJsonArray("geraet-1").size());

		EmployeeCursor user = EmployeeQuery.byServerId("M1").execute(app);
		assertTrue(user.moveToFirst());
		assertEquals("Anna", user.getFirstname());
		user.close();
		assertEquals(3, count(EmployeeQuery.all()));
		assertEquals(4, count(ReportTextQuery.all()));
		ProjectCursor p = ProjectQuery.byServerId("P100").execute(app);
		assertTrue(p.moveToFirst());
		assertEquals("Dachsanierung Lindenstraße", p.getTitle());
		p.close();
		assertEquals(3, count(ContactQuery.byProjectServerId("P100")));
		ProjectCursor category = ProjectQuery.byServerId("K1").execute(app);
		assertTrue(category.moveToFirst());
		assertEquals(ProjectType.BUCHUNGSKATEGORIE, category.getType());
		category.close();
	}

	@Test
	public void failedFullDownloadKeepsStoredProjectsAndContacts() throws Exception {
		initialSync();
		// Reads the data file, edits it and writes it back; the server answers the next call with
		// the new content.
		JsonObject d = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		// the last project's contact comes as plain text, so reading the list fails there
		d.getAsJsonArray("projects").get(2).getAsJsonObject().addProperty("ansprechpartner", "Hausmeister Schulz");
		Files.write(data.toPath(), d.toString().getBytes(StandardCharsets.UTF_8));

		// The download must report failure, and the project and contacts stored by the initial
		// sync must still be there afterwards.
		assertFalse(new GetAndConfirmProjectsTask(app, true).sync(SOAPConnector.getDefaultInstance(app)));
		assertEquals(1, count(ProjectQuery.byServerId("P100")));
		assertEquals(3, count(ContactQuery.byProjectServerId("P100")));
	}

	@Test
	public void syncServiceUploadsFinishedReport() throws Exception {
		initialSync();
		// Begins, fills and ends one report, making it a finished booking before the scheduled
		// sync runs.
		ReportHelper.beginNewReport(app);
		// The id is kept so the test can check that the uploaded report is gone from the local
		// database.
		long id = ReportHelper.getReportId(app);
		ReportHelper.getReportEditor(app).setProjectServerId("P100").setReportTextServerId("1").commit(app);
		ReportHelper.endCurrentReport(app, null);

		runScheduledSync();
		JsonArray bookings = received().getAsJsonArray("bookings");
		// Exactly one booking must be uploaded, carrying the report text and project set above
		// plus the user id from Settings.
		assertEquals(1, bookings.size());
		JsonObject booking = bookings.get(0).getAsJsonObject();
		assertEquals("1", booking.get("zeitMeldungID").getAsString());
		assertEquals("P100", booking.getAsJsonObject("vorgangBuchungskategorieRef").getAsJsonObject("vorgangRef").get("vorgangID").getAsString());
		assertEquals("M1", booking.get("mitarbeiter").getAsString());
		assertEquals(0, count(ReportQuery.byId(id)));
	}

	@Test
	public void projectsUpdatedPushFetchesAndConfirmsChangedProjects() throws Exception {
		initialSync();
		JsonObject d = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray projects = d.getAsJsonArray("projects");
		projects.get(0).getAsJsonObject().addProperty("bezeichnung", "Dachsanierung 2. BA");
		// Renames the first project and drops the third, so the sync triggered by the push must
		// update one project and remove S300.
		projects.remove(2);
		Files.write(data.toPath(), d.toString().getBytes(StandardCharsets.UTF_8));

		// Delivers a ProjectsUpdated push directly to the messaging service. The sync it causes is
		// only scheduled, so runScheduledSync runs it.
		Robolectric.setupService(FirebaseCloudMessaging.class).onMessageReceived(
				new RemoteMessage.Builder("geraet-1").addData("events", "ProjectsUpdated").build());
		runScheduledSync();
		ProjectCursor p = ProjectQuery.byServerId("P100").execute(app);
		assertTrue(p.moveToFirst());
		assertEquals("Dachsanierung 2. BA", p.getTitle());
		p.close();
		assertEquals(0, count(ProjectQuery.byServerId("S300")));
		// After the removal, only the two remaining projects are confirmed.
		assertEquals(2, received().getAsJsonObject("confirmedProjects").getAsJsonArray("geraet-1").size());
	}
}
