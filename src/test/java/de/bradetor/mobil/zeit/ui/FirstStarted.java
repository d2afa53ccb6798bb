/*
 * Helpers shared by UI tests that need an app already past its first start. reach() writes the
 * given data to a temporary file and starts SoapServer on it. It then stores the settings, grants
 * every requested permission, and runs InitActivity until it requests the next screen before
 * tearing it down. next, idle and await let tests walk from screen to screen. awaitAsyncTasks
 * blocks until AsyncTask's serial executor has drained.
 */
package de.bradetor.mobil.zeit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.util.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the first-start flow leaves behind: settings, permissions, the stand-in server with the given data, then InitActivity's initial sync. */
public final class FirstStarted {
	public static String sample() throws Exception {
		// The relative path resolves against the test run's working directory.
		return new String(Files.readAllBytes(Paths.get("stubs/de/bradetor/mobil/zeit/server/sample-data.json")), StandardCharsets.UTF_8);
	}

	public static void reach(Application app, String data) throws Exception {
		File file = File.createTempFile("data", ".json");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		Settings settings = new Settings();
		settings.setEulaAccepted(true);
		// The server URL uses the port that start() returns.
		settings.setServerUrl("http://127.0.0.1:" + SoapServer.start(0, file) + "/mobil");
		settings.setDeviceId("geraet-1");
		settings.setUserId("M1");
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
		// Waits until InitActivity requests its next screen. That start stays recorded, which is
		// why FirstStartTest clears it before checking its own.
		await(() -> shadowOf(init.get()).peekNextStartedActivity() != null);
		init.pause().stop().destroy();
	}

	/** Starts the activity the given one started last. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A next(Activity from, Class<A> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with an expected-versus-null message when nothing was started.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		// Launches the activity with the very intent that was started, so its extras reach the new
		// screen.
		A a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	/** Waits for the AsyncTasks run through the default executor, the sync job among them, so that none writes on into the next test's app. */
	public static void awaitAsyncTasks() throws Exception {
		// A no-op task queued behind everything already on the serial executor. That executor runs
		// tasks one at a time in order, so once this task completes, all earlier ones have
		// finished. get() throws TimeoutException after ten seconds.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(10, TimeUnit.SECONDS);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of a 10 ms sleep and an idle, about ten seconds.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
