/*
 * Checks that WarningDialogUtil shows no dialog at the runner's SDK level and shows the old-OS
 * message once SDK_INT is faked to KitKat.
 */
package de.bradetor.mobil.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.bradetor.mobil.commons.R;
import de.bradetor.mobil.zeit.gears.init.AppInitSettings;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.kiste.runtime.Kiste;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A screen asks for the old-OS warning: shown on a device older than Lollipop, not on a newer one. */
@RunWith(RobolectricTestRunner.class)
public class WarningDialogUtilTest {

	@Test
	public void warnsOnOldSystemOnly() {
		Kiste.init(RuntimeEnvironment.getApplication());
		WarningDialogUtil util = new WarningDialogUtil(new AppInitSettings(new Settings()));
		AppCompatActivity screen = Robolectric.setupActivity(AppCompatActivity.class);

		// At the runner's SDK level no dialog is created, so the latest dialog is still null.
		util.showWarningIfNeeded(screen);
		assertNull(ShadowDialog.getLatestDialog());

		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static final field, so it is changed through reflection and restored in
		// finally; later code in this JVM then sees the real level even if the call throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		try {
			util.showWarningIfNeeded(screen);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's standard message view holds the commons_os_veraltet text.
		assertEquals(screen.getString(R.string.commons_os_veraltet), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
