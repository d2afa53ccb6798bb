/*
 * Checks what PDSApplication's startup leaves behind when Robolectric creates it from the
 * manifest: the static instance, the default sort preferences, the stored version code, and
 * singletons in the Trampolin app scope. It also checks that AppUpdateHelper calls back only when
 * the stored version code differs from the current one.
 */
package de.bradetor.mobil.zeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import de.bradetor.mobil.commons.utils.PDSCrashManager;
import de.bradetor.mobil.zeit.util.AppUpdateHelper;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PDSApplicationTest {

	@Test
	public void onCreateLeavesDefaultsScopeAndVersionBehind() {
		PDSApplication app = (PDSApplication) RuntimeEnvironment.getApplication();
		assertSame(app, BaseApplication.instance);

		SharedPreferences prefs = app.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
		assertEquals(" ASC", prefs.getString("Project.OrderDirection", null));
		assertEquals("distance", prefs.getString("Project.Order", null));
		assertTrue(prefs.contains("App.VersionCode"));

		assertNotNull(Trampolin.getAppScope().getInstance(Settings.class));
		PDSCrashManager crashManager = Trampolin.getAppScope().getInstance(PDSCrashManager.class);
		// Two lookups return the same object, so the crash manager is bound as a single instance
		// in the app scope.
		assertSame(crashManager, Trampolin.getAppScope().getInstance(PDSCrashManager.class));
	}

	@Test
	public void updateCallsBackOnlyWhenTheStoredVersionDiffers() {
		Context app = RuntimeEnvironment.getApplication();
		AtomicInteger previous = new AtomicInteger();
		// Startup already stored the current version code, so no callback runs and previous keeps
		// its initial 0.
		AppUpdateHelper.wasAppUpdated(app, (before, now) -> previous.set(before));
		assertEquals("same version: no callback", 0, previous.get());

		// commit writes synchronously, so the next check sees the stored 18 and passes it as the
		// previous version.
		app.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE).edit().putInt("App.VersionCode", 18).commit();
		AppUpdateHelper.wasAppUpdated(app, (before, now) -> previous.set(before));
		assertEquals(18, previous.get());
	}
}
