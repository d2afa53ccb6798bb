/*
 * Drives each first-start screen (splash, EULA, permissions, account and QR login) as a real
 * Robolectric activity. Each test checks which screen the activity starts next and what it stores
 * in Settings. Screens are built through start(), which records each controller in started so that
 * closeScreens can tear it down after the test. Work on worker threads is waited for with await().
 * assertNext consumes the next started-activity intent, so each call checks exactly one start.
 */
package de.bradetor.mobil.zeit.gears.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.account.AccountActivity;
import de.bradetor.mobil.commons.ui.eula.EulaActivity;
import de.bradetor.mobil.commons.ui.permission.PermissionActivity;
import de.bradetor.mobil.commons.ui.qr.InitQrActivity;
import de.bradetor.mobil.commons.ui.qr.QrCameraScanner;
import de.bradetor.mobil.commons.ui.splash.SplashActivity;
import de.bradetor.mobil.zeit.util.Settings;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.velvorio.ms.util.trampolin.args.IntentBuilder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


/**
 * The first-start screens, each through its real activity, in the app as PDSApplication sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	private final List<ActivityController<?>> started = new ArrayList<>();
	private Application app;
	private Settings settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = new Settings();
		// Clears sticky events so that one posted during an earlier test cannot reach subscribers
		// registered in this one.
		EventBus.getDefault().removeAllStickyEvents();
	}

	@After
	public void closeScreens() {
		// setup() leaves each activity resumed, so teardown walks the lifecycle back in order:
		// pause, stop, destroy.
		for (ActivityController<?> controller : started) controller.pause().stop().destroy();
	}

	@Test
	public void launcherOpensEulaOnFreshInstall() {
		Intent launch = launchIntent();
		// Resolves the real launcher intent against the manifest, so the test checks the
		// manifest's launcher entry rather than assuming it.
		String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		assertEquals(SplashActivity.class.getName(), launcher);
		// With nothing stored in Settings, splash must go straight to the EULA.
		assertNext(start(SplashActivity.class, launch), EulaActivity.class.getName());
	}

	@Test
	public void launcherOpensMainScreenOnceSetUp() throws Exception {
		// Leaves Settings, permissions and server data as a finished first start would, including
		// a completed initial sync.
		FirstStarted.reach(app, FirstStarted.sample());
		// Uses the same name that reach() stores as the device id.
		shadowOf(AccountManager.get(app)).addAccount(new Account("geraet-1", "com.google"));
		shadowOf(app).clearNextStartedActivities(); // the initial sync's own start of the main screen
		Activity splash = start(SplashActivity.class, launchIntent());
		// Splash decides asynchronously, so the start is only peeked while waiting; assertNext
		// then consumes it.
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertNext(splash, ReportOverviewActivity.class.getName());
		// Handing over is not enough; splash must also finish itself.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void acceptingEulaStoresItAndGoesOnToPermissions() {
		Activity eula = start(EulaActivity.class, EulaActivity.newIntent());
		eula.findViewById(R.id.btn_accept_eula).performClick();
		// The click's effects are posted to the main looper; idling runs them before Settings is
		// read.
		idle();
		assertTrue(settings.isEulaAccepted());
		assertNext(eula, PermissionActivity.class.getName());
	}

	@Test
	public void decliningEulaFinishes() {
		Activity eula = start(EulaActivity.class, EulaActivity.newIntent());
		eula.findViewById(R.id.btn_decline_eula).performClick();
		idle();
		assertFalse(settings.isEulaAccepted());
		assertTrue(eula.isFinishing());
		// getNextStartedActivity returns null when nothing was started, so declining must open no
		// further screen.
		assertNull(shadowOf(eula).getNextStartedActivity());
	}

	@Test
	public void missingPermissionsAreListedAndRequested() {
		// Sets the EULA as accepted, the state the earlier step leaves behind.
		settings.setEulaAccepted(true);
		Activity screen = start(PermissionActivity.class, permissionIntent());
		RecyclerView list = screen.findViewById(R.id.permission_list);
		// No permission is granted yet, so the list must have rows. The camera permission's
		// display name must be among the texts of the rendered rows.
		assertTrue(list.getAdapter().getItemCount() > 0);
		assertTrue(texts(list).contains(app.getString(R.string.commons_permission_camera_name)));
		screen.findViewById(R.id.btn_grant_permission).performClick();
		// The grant button must issue a runtime request naming at least one permission.
		assertTrue(shadowOf(screen).getLastRequestedPermission().requestedPermissions.length > 0);
	}

	@Test
	public void grantedPermissionsGoOnToAccount() throws Exception {
		settings.setEulaAccepted(true);
		// Built by hand instead of with start(), so the permissions can be granted between setup
		// and the pause/resume cycle. That cycle is where the screen is expected to notice the
		// grant.
		ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, permissionIntent());
		started.add(controller);
		controller.setup();
		grantAll();
		controller.pause().resume();
		idle();
		assertNext(controller.get(), AccountActivity.class.getName());
	}

	@Test
	public void pickedAccountGoesOnToQrLogin() throws Exception {
		setUpTo(false);
		Activity screen = start(AccountActivity.class, AccountActivity.newIntent());
		// The button opens the account picker for a result. The test reads back that very intent
		// so it can answer it.
		screen.findViewById(R.id.button).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The account is added before the result is delivered, so the returned name matches an
		// existing account.
		shadowOf(AccountManager.get(app)).addAccount(new Account("geraet-1", "com.google"));
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "geraet-1"));
		idle();
		assertNext(screen, InitQrActivity.class.getName());
	}

	@Test
	public void cancelledAccountPickerStays() throws Exception {
		setUpTo(false);
		Activity screen = start(AccountActivity.class, AccountActivity.newIntent());
		screen.findViewById(R.id.button).performClick();
		// getNextStartedActivity consumes the picker intent here. The assertNull below therefore
		// only sees starts made after the cancel.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(app.getString(R.string.toast_no_account_picked), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void validQrTextStoresConfigAndGoesOnToInitialSync() throws Exception {
		// The QR step follows the account step, so the account already exists here.
		setUpTo(true);
		Activity screen = start(InitQrActivity.class, InitQrActivity.newIntent());
		// Feeds the text as if it had been scanned, one key=value pair per line. Each pair maps to
		// one Settings field checked below; read() must return true for this text.
		assertTrue(QrCameraScanner.read("url=http://127.0.0.1:8099/mobil\nid=geraet-1\nmonteur=M1\n"));
		// The check runs on a worker thread, so Settings is read only after the next screen has
		// been requested.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("http://127.0.0.1:8099/mobil", settings.getServerUrl());
		assertEquals("geraet-1", settings.getDeviceId());
		assertEquals("M1", settings.getUserId());
		assertNext(screen, InitActivity.class.getName());
	}

	@Test
	public void qrTextWithoutUrlShowsError() throws Exception {
		setUpTo(true);
		Activity screen = start(InitQrActivity.class, InitQrActivity.newIntent());
		// The same text without its url line. The screen must show the config error, hide
		// txt_scan, store no server URL and start nothing.
		QrCameraScanner.read("id=geraet-1\nmonteur=M1\n");
		TextView error = screen.findViewById(R.id.txt_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.commons_config_incorrect_config), error.getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.txt_scan).getVisibility());
		assertFalse(settings.containsServerUrl());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * setup() runs create, start and resume. The idle afterwards lets work posted during startup
	 * finish before the test looks at the screen.
	 */
	private <A extends Activity> A start(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		controller.setup();
		idle();
		return controller.get();
	}

	private Intent launchIntent() {
		// The intent a launcher sends, restricted to this package so only the app's own activities
		// resolve.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
	}

	private static Intent permissionIntent() {
		// The tests built on this intent expect the screen to go on to AccountActivity once
		// everything is granted.
		return new IntentBuilder(PermissionActivity.class).with("PROCEED_WITH_INITFORK", true).build();
	}

	/** EULA accepted and permissions granted, as the earlier steps leave them; with or without the device account. */
	private void setUpTo(boolean withAccount) throws Exception {
		settings.setEulaAccepted(true);
		grantAll();
		if (withAccount) shadowOf(AccountManager.get(app)).addAccount(new Account("geraet-1", "com.google"));
	}

	private void grantAll() throws Exception {
		// Grants every permission the manifest requests, read from the package info, so the test
		// follows the manifest without naming each permission.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	private static void idle() {
		// Runs only tasks already queued on the main looper and does not wait for worker threads,
		// which is why await() loops.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the QR check runs on a worker thread. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep plus an idle, about five seconds in all. The final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void assertNext(Activity from, String activityClass) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Null-safe, so when nothing was started the test fails with an expected-versus-null
		// message instead of a NullPointerException.
		assertEquals(activityClass, next == null ? null : next.getComponent().getClassName());
	}

	/**
	 * Collects every TextView's text under the view, depth-first. A RecyclerView's laid-out rows
	 * are its children, so their texts are included.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
