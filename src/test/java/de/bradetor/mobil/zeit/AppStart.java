package de.bradetor.mobil.zeit;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.commons.ui.account.AccountActivity;
import de.bradetor.mobil.commons.ui.eula.EulaActivity;
import de.bradetor.mobil.commons.ui.permission.PermissionActivity;
import de.bradetor.mobil.commons.ui.qr.InitQrActivity;
import de.bradetor.mobil.commons.ui.qr.QrCameraScanner;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (README): Robolectric creates the application from the manifest; this starts the
 * stand-in SOAP server on this machine (port: -Dsoap.port, default a free one) and starts the
 * MAIN/LAUNCHER activity as Android would. Then it goes through each screen as a user does (accepts
 * the EULA, grants the permissions, adds the device account in the system's account chooser, shows
 * the login QR code to the scanner) until the main screen, saving a PNG of every screen under
 * target/start/ and printing its texts. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopServer() {
		SoapServer.stop();
	}

	@Test
	public void start() throws Exception {
		int port = SoapServer.start(Integer.getInteger("soap.port", 0), new File(System.getProperty("soap.data", "stubs/de/bradetor/mobil/zeit/server/sample-data.json")));
		String qrText = "url=http://127.0.0.1:" + port + "/mobil\nid=geraet-1\nmonteur=M1\n";
		System.out.println("Application: " + app.getClass().getName() + ", stand-in SOAP server on port " + port);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app, launchers.get(0).activityInfo.name);
		for (int step = 1; intent != null && step <= 10; step++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			Activity activity = controller.get();
			idle();
			show(activity, step);
			if (activity instanceof EulaActivity) {
				activity.findViewById(R.id.btn_accept_eula).performClick();
			} else if (activity instanceof PermissionActivity) {
				activity.findViewById(R.id.btn_grant_permission).performClick();
				// the system's permission dialog: the user allows all
				shadowOf(activity).getNextStartedActivity();
				shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
				controller.pause().resume();
			} else if (activity instanceof AccountActivity) {
				activity.findViewById(R.id.button).performClick();
				shadowOf(AccountManager.get(app)).addAccount(new Account("geraet-1", "com.google"));
				shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
						new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "geraet-1"));
			} else if (activity instanceof InitQrActivity) {
				QrCameraScanner.read(qrText);
			} else if (activity instanceof ReportOverviewActivity) {
				break;
			}
			intent = awaitNextActivity(activity);
			// the next screen covers this one, or this one has finished
			controller.pause().stop();
			if (activity.isFinishing()) controller.destroy();
		}
	}

	/** Runs the main looper until the screen starts the next one (work runs on other threads), or 30 s pass. */
	private static Intent awaitNextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(20);
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void show(Activity activity, int step) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + png);
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
