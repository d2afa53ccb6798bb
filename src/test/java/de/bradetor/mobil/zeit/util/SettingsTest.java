/*
 * Checks that Settings keeps its values in the store set up by Kiste.init, not in each instance:
 * values written through one Settings are read by new ones until they are removed. The second test
 * writes an encrypted number under a password, inits again without it, and expects the default
 * back instead of an error.
 */
package de.bradetor.mobil.zeit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.velvorio.ms.util.kiste.runtime.Kiste;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void initKiste() {
		// Runs before each test, so every Settings built there has a store; the second test inits
		// again on top of it.
		Kiste.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void keepsValuesAcrossInstancesUntilRemoved() {
		Settings settings = new Settings();
		// An unset URL reads as the empty string, and an unset certificate flag reads as null
		// rather than false.
		assertEquals("", settings.getServerUrl());
		assertNull(settings.isServerWithCertificate());
		settings.setServerUrl("http://127.0.0.1:8099/mobil");
		settings.setInitialized(true);
		settings.setServerWithCertificate(false);

		Settings other = new Settings();
		assertEquals("http://127.0.0.1:8099/mobil", other.getServerUrl());
		assertTrue(other.isInitialized());
		assertFalse(other.isServerWithCertificate());

		other.removeServerUrl();
		// After removal the key is gone for every new instance, and the getter falls back to the
		// empty string.
		assertFalse(new Settings().containsServerUrl());
		assertEquals("", new Settings().getServerUrl());
	}

	@Test
	public void encryptedNumberThatCannotBeDecryptedGivesTheDefault() {
		Kiste.init(RuntimeEnvironment.getApplication(), "geheim");
		EncryptedPin pin = new EncryptedPin();
		pin.save(4711);
		assertEquals(Integer.valueOf(4711), pin.load());
		// a later init without the password
		Kiste.init(RuntimeEnvironment.getApplication());
		// Without the password the stored value cannot be read back, so loadInt gives its default
		// of 0.
		assertEquals(Integer.valueOf(0), pin.load());
	}

	/** A value kept encrypted in the same store, as a Kiste with an encrypted entry keeps it. */
	private static class EncryptedPin extends Settings {
		void save(int value) {
			saveIntSync("pin", value, true);
		}

		Integer load() {
			return loadInt("pin", 0, true);
		}
	}
}
