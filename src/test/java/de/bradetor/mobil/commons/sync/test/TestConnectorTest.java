/*
 * Runs one app sync task against a TestConnector whose default answer for that task is built from
 * a recorded SOAP file, then checks the task's parsed result and the requests the connector kept.
 * The task builds a getProfil request with monteurId M1, the connector hands it to the answer
 * lambda, and the task's onResponse turns the answer into "name / kolonne". The Trampolin module
 * is set up before the connector and task are made, and the same CONFIG object is given to both.
 */
package de.bradetor.mobil.commons.sync.test;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import de.bradetor.mobil.commons.sync.SingleSyncTask;
import de.bradetor.mobil.commons.sync.SoapServerConfig;
import de.bradetor.mobil.commons.utils.InitConfig;
import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.zeit.gears.init.AppInitSettings;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.velvorio.ms.util.kiste.runtime.Kiste;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import toothpick.config.Module;

/** An app's sync task runs against the test connector, which answers from a recorded SOAP answer. */
@RunWith(RobolectricTestRunner.class)
public class TestConnectorTest {
	static final SoapServerConfig CONFIG = new SoapServerConfig("http://zeit.example/") { };

	static class GetProfilTask extends SingleSyncTask<String> {
		GetProfilTask(Application app) {
			super(app, null, CONFIG);
		}

		@Override public SoapObject buildRequest() {
			// The monteurId property set here is what the answer lambda reads back to fill
			// profil.name.
			return new SoapObject(CONFIG.getSoapNamespace(), "getProfil").addProperty("monteurId", "M1");
		}

		@Override protected String getAction() { return "getProfil"; }

		@Override public String onResponse(SoapObject result) {
			// The cast expects profil to be a nested object in the answer; name and kolonne are
			// then read from it as strings.
			SoapObject profil = (SoapObject) result.getProperty("profil");
			return profil.getPropertyAsString("name") + " / " + profil.getPropertyAsString("kolonne");
		}
	}

	@Test
	public void taskIsAnsweredFromRecordedAnswer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Kiste.init(app);
		Settings settings = new Settings();
		Trampolin.jump(app, new Module() {{
			bind(InitSettings.class).toInstance(new AppInitSettings(settings));
			bind(InitConfig.class).toInstance(new InitConfig() {
				public boolean shouldValidate() { return false; }
				public List<Intent> buildMainIntentStackBlocking() { return Collections.emptyList(); }
				public String getCrashServerUrl() { return ""; }
				public String getCrashUserId() { return ""; }
				public DebugAutoLogin getDebugAutoLogin() { return null; }
				public Intent getInitSyncIntent() { return null; }
			});
		}});
		TestConnector connector = new TestConnector(CONFIG);
		GetProfilTask task = new GetProfilTask(app);
		connector.setDefaultResponse(task, (request, parser) -> {
			SoapObjectDelegate answer = parser.parseFile("getProfil.xml");
			// Trace: the request carries M1, so name becomes "Monteur M1"; kolonne keeps its
			// recorded value, which the assertions show to be K1.
			answer.setString("profil.name", "Monteur " + request.getString("monteurId"));
			return answer;
		});

		// Both syncs with the same task get the default answer and both requests are tracked,
		// hence the count of 2 below.
		assertEquals("Monteur M1 / K1", task.sync(connector));
		assertEquals("Monteur M1 / K1", task.sync(connector));
		assertEquals(2, connector.getTrackedRequestCount());
		assertEquals("M1", connector.getNextTrackedRequest().getString("monteurId"));
	}
}
