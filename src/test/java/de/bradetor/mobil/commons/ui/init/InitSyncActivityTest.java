/*
 * Drives an InitSyncActivity subclass whose view model lists two fixed steps, then feeds step
 * states through publishStatus and checks each row's text. A PENDING state shows the title inside
 * the loading string and SUCCESS shows the plain title. Once both listed steps succeed, the screen
 * marks the settings initialized, starts ReportOverviewActivity and finishes. Settings,
 * permissions and a device account are prepared before the screen is built, and the main looper is
 * idled after each change so the list is redrawn before it is read.
 */
package de.bradetor.mobil.commons.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.sync.test.DebugAutoLogin;
import de.bradetor.mobil.commons.utils.InitConfig;
import de.bradetor.mobil.commons.utils.InitResources;
import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.zeit.gears.init.AppInitSettings;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.kiste.runtime.Kiste;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import toothpick.Scope;
import toothpick.config.Module;

/** An app's init-sync screen lists its sync steps, shows their progress and, once all are done, goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InitSyncActivityTest {
	static class Step extends StammdatenSyncStatus {
		Step(State state, String typ) {
			super(state, typ);
		}

		/**
		 * The type string doubles as the title, so each row's text equals the name given to the
		 * Step.
		 */
		@Override public String getTitle() { return (String) getTyp(); }
	}

	public static class SyncModel extends InitSyncViewModel {
		public SyncModel(Scope scope) {
			super(scope);
		}

		@Override public List<StammdatenSyncStatus> getInitSyncItems() {
			// Only these two steps come from the model; the third row, Anmeldung, is added by the
			// screen itself, as the assertions show.
			return Arrays.asList(new Step(State.PENDING, "Profil"), new Step(State.PENDING, "Projekte"));
		}

		/**
		 * An empty live list here means states reach the screen only through the test's
		 * publishStatus calls.
		 */
		@Override public MutableLiveData<List<StammdatenSyncStatus>> connectSyncState() { return new MutableLiveData<>(Collections.emptyList()); }

		@Override public void retry(StammdatenSyncStatus failedState) { }
	}

	public static class SyncScreen extends InitSyncActivity<SyncModel> {
		@Override protected Class<SyncModel> getClassOfViewModel() { return SyncModel.class; }
	}

	@Test
	public void showsStepsAndGoesOnWhenAllAreDone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings settings = new Settings();
		settings.setEulaAccepted(true);
		settings.setServerUrl("http://127.0.0.1:8099/mobil");
		settings.setDeviceId("geraet-1");
		settings.setUserId("M1");
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Sticky events left on the shared default bus by earlier tests are dropped before the
		// screen subscribes.
		EventBus.getDefault().removeAllStickyEvents();
		shadowOf(AccountManager.get(app)).addAccount(new Account("geraet-1", "com.google"));

		ActivityController<SyncScreen> controller = Robolectric.buildActivity(SyncScreen.class).setup();
		SyncScreen screen = controller.get();
		idle();
		RecyclerView list = screen.findViewById(R.id.rcv);
		assertEquals("Profil", row(list, 0));
		assertEquals("Projekte", row(list, 1));
		assertEquals("Anmeldung", row(list, 2));

		SyncModel model = screen.getViewModel();
		// Publishing PENDING for Profil turns its row into the loading text; the SUCCESS that
		// follows restores the plain title.
		model.publishStatus(new Step(State.PENDING, "Profil"));
		idle();
		assertEquals(app.getString(R.string.commons_formatted_loading, "Profil"), row(list, 0));
		model.publishStatus(new Step(State.SUCCESS, "Profil"));
		idle();
		assertEquals("Profil", row(list, 0));
		model.publishStatus(new Step(State.SUCCESS, "Projekte"));
		// Waits at most 300 rounds of idling plus a 10 ms sleep, about 3 s, and stops early once
		// the screen is finishing.
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			idle();
			Thread.sleep(10);
		}

		assertTrue(settings.isInitialized());
		assertTrue(screen.isFinishing());
		assertEquals(ReportOverviewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy(); // leaves no subscriber on the shared event bus for later tests
	}

	/**
	 * Reads the text of the row bound at this position; it works only for rows the list has laid
	 * out, since findViewHolderForAdapterPosition gives null otherwise.
	 */
	private static String row(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_sync_item)).getText().toString();
	}

	/**
	 * Runs the tasks queued on the main looper, which Robolectric otherwise leaves pending.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
