/*
 * Application subclass that runs all one-time startup when the process is created. It publishes
 * itself through a static field and initialises Kiste. It then creates notification channels on
 * Android 8 and up, checks the static version, and builds a Toothpick scope holding one Settings
 * instance. After that it starts cloud messaging, crash reporting, default project-sort
 * preferences and NFC error reporting, and runs a preference migration after some updates. Order
 * matters: setupCrashManager resolves its manager from the scope that Trampolin.jump builds, so it
 * must come after that call.
 */
package de.bradetor.mobil.zeit;

import android.content.SharedPreferences;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import de.velvorio.ms.util.kiste.runtime.Kiste;
import de.velvorio.ms.util.trampolin.Trampolin;
import de.bradetor.mobil.commons.sync.fcm.FirebaseCloudMessaging;
import de.bradetor.mobil.commons.utils.PDSCrashManager;
import de.bradetor.mobil.zeit.data.notification.BaseNotificationService;
import de.bradetor.mobil.zeit.gears.init.AppPdsCommonsModule;
import de.bradetor.mobil.zeit.manager.ZeitVersionManager;
import de.bradetor.mobil.zeit.sync.fcm.FirebaseCallbacks;
import de.bradetor.mobil.zeit.ui.nfc.NFCReportHelper;
import de.bradetor.mobil.zeit.util.AppUpdateHelper;
import de.bradetor.mobil.zeit.util.Settings;
import de.bradetor.mobil.zeit.util.migration.SelfToDBMigration;

import toothpick.config.Module;

public class BaseApplication extends MultiDexApplication {
	public static BaseApplication instance;

	/**
	 * Process-wide Otto bus; ThreadEnforcer.ANY lets callers post and register from any thread,
	 * not only the main one.
	 */
	public final static Bus bus = new Bus(ThreadEnforcer.ANY);

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so instance is already non-null for every later startup step.
		instance = this;

		// Init the Kiste
		Kiste.init(this);

		// Notification channels only exist from API 26 (O), so older devices skip this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			BaseNotificationService.createNotificationChannelsForOreoAndAbove(this);
		}

		// Ensure StaticVersion is current
		ZeitVersionManager zeitVersionManager = new ZeitVersionManager(new Settings());
		zeitVersionManager.ensureStaticCurrent();

		// Inject dependencies with Toothpick
		Trampolin.jump(this, new Module() {
			{
				bind(Settings.class).toInstance(new Settings());
			}
		}, new AppPdsCommonsModule());

		// init firebase cloud messaging
		FirebaseCloudMessaging.init(this, new FirebaseCallbacks());

		// init Crash Manager
		setupCrashManager();

		// initial preferences
		SharedPreferences prefs = getSharedPreferences("App.Preferences", 0);

		// Defaults are written only while the direction key is absent, so a stored order is never
		// replaced; commit writes synchronously, so the values exist before later startup code
		// runs.
		if (prefs.getString("Project.OrderDirection", null) == null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("Project.OrderDirection", " ASC");
			editor.putString("Project.Order", "distance");
			editor.commit();
		}

		// init automatic NFC Error Report
		NFCReportHelper.getInstance().init(getApplicationContext());

		// When the callback reports a previous version of 18 or lower, for example 17, the stored
		// preferences are migrated into the database; from 19 upward nothing happens.
		AppUpdateHelper.wasAppUpdated(this, (previousVersion, currentVersion) -> {
			if (previousVersion <= 18) {
				// We have to migrate the prefs to db
				new SelfToDBMigration(BaseApplication.this).migrate();
			}
		});

	}

	/**
	 * The crash manager comes from the application scope built by Trampolin.jump, so this must
	 * only run after that call; being protected, subclasses can override it.
	 */
	protected void setupCrashManager() {
		Trampolin.getAppScope().getInstance(PDSCrashManager.class).register(this);
	}
}
