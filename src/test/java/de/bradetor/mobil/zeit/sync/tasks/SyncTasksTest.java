package de.bradetor.mobil.zeit.sync.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.commons.utils.PDSCrashManager;
import de.bradetor.mobil.zeit.data.comchannel.ComChannelCursor;
import de.bradetor.mobil.zeit.data.comchannel.ComChannelQuery;
import de.bradetor.mobil.zeit.data.contact.ContactCursor;
import de.bradetor.mobil.zeit.data.contact.ContactQuery;
import de.bradetor.mobil.zeit.data.employee.EmployeeEditor;
import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;
import de.bradetor.mobil.zeit.data.enums.SyncState;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.ReportCursor;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportQuery;
import de.bradetor.mobil.zeit.gears.init.AppInitSettings;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.sync.soap.SOAPConnector;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.kiste.runtime.Kiste;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import toothpick.config.Module;

/**
 * The sync tasks against the stand-in SOAP server, joined as InitActivity and SyncService join
 * them. GetProfileTask, GetAndConfirmProjectsTask, SyncManager, SyncService and FirebaseCallbacks
 * need PDSApplication, which does not compile yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTasksTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// what BaseApplication.onCreate does, as far as it compiles yet
		Kiste.init(app);
		Trampolin.jump(app, new Module() {
			{
				bind(Settings.class).toInstance(new Settings());
				bind(InitSettings.class).to(AppInitSettings.class);
				bind(PDSCrashManager.class).toInstance(new PDSCrashManager(null));
			}
		});
		// the permission step and the QR login
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Settings settings = new Settings();
		settings.setServerUrl("http://127.0.0.1:" + SoapServer.start(0, new File("stubs/de/bradetor/mobil/zeit/server/sample-data.json")) + "/mobil");
		settings.setDeviceId("geraet-1");
		settings.setUserId("M1");
	}

	@After
	public void stopServer() {
		SoapServer.stop();
	}

	/** InitActivity's steps that compile: the push id as FirebaseCallbacks sends it, projects as GetAndConfirmProjectsTask gets and confirms them. */
	private void initialSync() {
		SOAPConnector con = SOAPConnector.getDefaultInstance(app);
		assertTrue(new SetRegIdTask(app, FirebaseMessaging.getInstance().getToken().getResult()).sync(con));
		InitialGetProjectsTask projects = new InitialGetProjectsTask(app);
		assertTrue(projects.sync(con));
		assertTrue(new ConfirmGetProjectsTask(app, projects.getRequestId()).sync(con));
	}

	private static JsonObject received() {
		return new JsonParser().parse(SoapServer.received()).getAsJsonObject();
	}

	@Test
	public void initialSyncRegistersPushIdAndStoresProjects() {
		initialSync();
		JsonObject got = received();
		assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), got.getAsJsonObject("regIds").get("geraet-1").getAsString());
		assertEquals(3, got.getAsJsonObject("confirmedProjects").getAsJsonArray("geraet-1").size());

		ProjectCursor p = ProjectQuery.byServerId("P100").execute(app);
		assertTrue(p.moveToFirst());
		assertEquals("Dachsanierung Lindenstraße", p.getTitle());
		assertEquals("Hamburg", p.getAddressCity());
		p.close();
		ContactCursor c = ContactQuery.byProjectServerId("P100").where("name = ?", "Petra Hansen").execute(app);
		assertTrue(c.moveToFirst());
		ComChannelCursor ch = ComChannelQuery.byContactId(c.getId()).execute(app);
		assertEquals(2, ch.getCount());
		assertTrue(ch.moveToFirst());
		assertEquals(ComChannelType.MOBILE, ch.getType());
		assertEquals(ComChannelCategory.COMMERCIAL, ch.getCategory());
		ch.close();
		c.close();
	}

	@Test
	public void putAllReportsUploadsFinishedReport() {
		initialSync();
		// the profile's user, and a report as ReportHelper.endCurrentReport leaves it (ReportHelper does not compile yet)
		long user = EmployeeEditor.create().setServerId("M1").setFirstname("Anna").setLastname("Berger").commit(app);
		long report = ReportEditor.create().setDate(new Date()).setProjectServerId("P100").setReportTextServerId("1")
				.setSyncState(SyncState.NEED_TO_SYNC).commit(app);
		EmployeeEditor.addToReport(app, user, report);

		assertTrue(new PutAllReportsTask(app).sync(SOAPConnector.getDefaultInstance(app)));
		JsonArray bookings = received().getAsJsonArray("bookings");
		assertEquals(1, bookings.size());
		JsonObject booking = bookings.get(0).getAsJsonObject();
		assertEquals("1", booking.get("zeitMeldungID").getAsString());
		assertEquals("P100", booking.getAsJsonObject("vorgangBuchungskategorieRef").getAsJsonObject("vorgangRef").get("vorgangID").getAsString());
		assertEquals("M1", booking.get("mitarbeiter").getAsString());
		ReportCursor left = ReportQuery.byId(report).execute(app);
		assertEquals(0, left.getCount());
		left.close();
	}
}
