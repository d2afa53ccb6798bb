/*
 * Typed access to the "App.Preferences" store through the Kiste base class, which supplies prefs,
 * globalListener and the load, save, remove and contains calls. Each key gets a getter, setter,
 * remove and contains method that pass the key string and a default to the base class; the
 * defaults for initialized and serverWithCertificate are read from SettingsEntwurf. SettingsKey
 * maps the same key strings back to constants so registerGlobalChangeListener can report changes
 * as enum values. upgradeVersion keeps a schema version in the same store under KISTE_VERSION.
 */
package de.bradetor.mobil.zeit.util;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import de.velvorio.ms.util.kiste.runtime.Kiste;

public class Settings
extends Kiste
{
	/**
	 * Stored in the same preferences as the settings; VERSION is the schema version that
	 * upgradeVersion records.
	 */
	public static final String KISTE_VERSION = "KISTE_VERSION";
	public static final int VERSION = 0;

	// @formatter:off
	private final String SERVER_URL;
	private final String DEVICE_ID;
	private final String USER_ID;
	private final String EULA_ACCEPTED;
	private final String INITIALIZED;
	private final String SERVER_WITH_CERTIFICATE;
	private final String LAST_KNOWN_SERVER_VERSION;

	private final String DEFAULT_SERVER_URL;
	private final String DEFAULT_DEVICE_ID;
	private final String DEFAULT_USER_ID;
	private final boolean DEFAULT_EULA_ACCEPTED;
	private final boolean DEFAULT_INITIALIZED;
	private final Boolean DEFAULT_SERVER_WITH_CERTIFICATE;
	private final String DEFAULT_LAST_KNOWN_SERVER_VERSION;
	// @formatter:on

	public Settings()
	{
		// This store name matches the prefsName declared on SettingsEntwurf.
		super("App.Preferences");
		// @formatter:off
		SERVER_URL = "App.Url";
		DEVICE_ID = "App.DeviceId";
		USER_ID = "App.UserId";
		EULA_ACCEPTED = "App.EulaAccepted";
		INITIALIZED = "App.AppIsInitialized";
		SERVER_WITH_CERTIFICATE = "SERVER_WITH_CERTIFICATE";
		LAST_KNOWN_SERVER_VERSION = "App.lastKnownServerVersion";

		DEFAULT_SERVER_URL = "";
		DEFAULT_DEVICE_ID = "";
		DEFAULT_USER_ID = "";
		DEFAULT_EULA_ACCEPTED = false;
		// These two defaults come from SettingsEntwurf, so changing them there changes what the
		// getters return for absent keys.
		DEFAULT_INITIALIZED = SettingsEntwurf.initialized;
		DEFAULT_SERVER_WITH_CERTIFICATE = SettingsEntwurf.serverWithCertificate;
		DEFAULT_LAST_KNOWN_SERVER_VERSION = "0.0.0";
		// @formatter:on
	}

	// accessor for key 'serverUrl'

	public String getServerUrl()
	{
		return loadString(SERVER_URL, DEFAULT_SERVER_URL, false);
	}

	public void setServerUrl(String value)
	{
		saveString(SERVER_URL, value, false);
	}

	public void removeServerUrl()
	{
		remove(SERVER_URL);
	}

	public boolean containsServerUrl()
	{
		return contains(SERVER_URL);
	}

	// accessor for key 'deviceId'

	public String getDeviceId()
	{
		return loadString(DEVICE_ID, DEFAULT_DEVICE_ID, false);
	}

	public void setDeviceId(String value)
	{
		saveString(DEVICE_ID, value, false);
	}

	public void removeDeviceId()
	{
		remove(DEVICE_ID);
	}

	public boolean containsDeviceId()
	{
		return contains(DEVICE_ID);
	}

	// accessor for key 'userId'

	public String getUserId()
	{
		return loadString(USER_ID, DEFAULT_USER_ID, false);
	}

	public void setUserId(String value)
	{
		saveString(USER_ID, value, false);
	}

	public void removeUserId()
	{
		remove(USER_ID);
	}

	public boolean containsUserId()
	{
		return contains(USER_ID);
	}

	// accessor for key 'eulaAccepted'

	public boolean isEulaAccepted()
	{
		return loadBoolean(EULA_ACCEPTED, DEFAULT_EULA_ACCEPTED, false);
	}

	public void setEulaAccepted(boolean value)
	{
		saveBoolean(EULA_ACCEPTED, value, false);
	}

	public void removeEulaAccepted()
	{
		remove(EULA_ACCEPTED);
	}

	public boolean containsEulaAccepted()
	{
		return contains(EULA_ACCEPTED);
	}

	// accessor for key 'initialized'

	public boolean isInitialized()
	{
		return loadBoolean(INITIALIZED, DEFAULT_INITIALIZED, false);
	}

	public void setInitialized(boolean value)
	{
		saveBoolean(INITIALIZED, value, false);
	}

	public void removeInitialized()
	{
		remove(INITIALIZED);
	}

	public boolean containsInitialized()
	{
		return contains(INITIALIZED);
	}

	// accessor for key 'serverWithCertificate'

	@Nullable
	public Boolean isServerWithCertificate()
	{
		// Returns a boxed Boolean annotated as nullable, with its default taken from
		// SettingsEntwurf.
		return loadBoolean(SERVER_WITH_CERTIFICATE, DEFAULT_SERVER_WITH_CERTIFICATE, false);
	}

	public void setServerWithCertificate(@Nullable Boolean value)
	{
		// Accepts a boxed Boolean annotated as nullable.
		saveBoolean(SERVER_WITH_CERTIFICATE, value, false);
	}

	public void removeServerWithCertificate()
	{
		remove(SERVER_WITH_CERTIFICATE);
	}

	public boolean containsServerWithCertificate()
	{
		return contains(SERVER_WITH_CERTIFICATE);
	}

	// accessor for key 'lastKnownServerVersion'

	public String getLastKnownServerVersion()
	{
		return loadString(LAST_KNOWN_SERVER_VERSION, DEFAULT_LAST_KNOWN_SERVER_VERSION, false);
	}

	public void setLastKnownServerVersion(String value)
	{
		saveString(LAST_KNOWN_SERVER_VERSION, value, false);
	}

	public void removeLastKnownServerVersion()
	{
		remove(LAST_KNOWN_SERVER_VERSION);
	}

	public boolean containsLastKnownServerVersion()
	{
		return contains(LAST_KNOWN_SERVER_VERSION);
	}

	/**
	 * Called by the base class with the changed key; no key is handled here.
	 */
	@Override
	protected void onValueForKeyChanged(String key)
	{
		// No per-key handling.
		switch (key)
		{
		}
	}

	/**
	 * Maps stored key strings back to constants for change callbacks.
	 */
	public enum SettingsKey
	{
		// @formatter:off
		SERVER_URL("App.Url"),
		DEVICE_ID("App.DeviceId"),
		USER_ID("App.UserId"),
		EULA_ACCEPTED("App.EulaAccepted"),
		INITIALIZED("App.AppIsInitialized"),
		SERVER_WITH_CERTIFICATE("SERVER_WITH_CERTIFICATE"),
		LAST_KNOWN_SERVER_VERSION("App.lastKnownServerVersion"),
		/**
		 * Returned by byValue for any string that matches none of the keys.
		 */
		UNKNOWN_KEY("");
		// @formatter:on

		String value;

		SettingsKey(String value)
		{
			this.value = value;
		}

		/**
		 * Linear scan over the eight constants; a null argument matches none and yields
		 * UNKNOWN_KEY.
		 */
		static SettingsKey byValue(String value)
		{
			for (SettingsKey value_ : SettingsKey.values())
			{
				if (value_.value.equals(value))
				{
					return value_;
				}
			}
			return UNKNOWN_KEY;
		}
	}

	public interface GlobalSettingsChangeListener
	{
		void onGlobalSettingsKeyChanged(SettingsKey key);
	}

	public interface SettingsUpgradeHelper
	{
		boolean onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion);
	}

	/**
	 * Only one wrapper stays registered: a previous one is unregistered before the new one
	 * replaces it. SharedPreferences keeps no strong reference to its listeners, so the
	 * globalListener field keeps the wrapper from being collected.
	 */
	public void registerGlobalChangeListener(GlobalSettingsChangeListener globalSettingsChangeListener)
	{
		if (globalListener != null)
		{
			prefs.unregisterOnSharedPreferenceChangeListener(globalListener);
		}
		globalListener = new SharedPreferences.OnSharedPreferenceChangeListener()
		{
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
			{
				// A null callback still registers the wrapper, which then forwards nothing.
				if (globalSettingsChangeListener != null)
				{
					globalSettingsChangeListener.onGlobalSettingsKeyChanged(SettingsKey.byValue(key));
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(globalListener);
	}

	/**
	 * Upgrades settings to the current version. If extended settings need to be upgraded this should not be done here, but passed to
	 * {@link #upgradeVersion(SettingsUpgradeHelper)}.
	 */
	public final void upgradeVersion()
	{
		upgradeVersion(null);
	}

	/**
	 * Extended version of {@link #upgradeVersion()} where further steps can be defined by implementing the helper interface for the concrete Settings
	 * class.
	 */
	public void upgradeVersion(SettingsUpgradeHelper helper)
	{
		// An absent version reads as 0.
		int oldVersion = prefs.getInt(KISTE_VERSION, 0);
		// With VERSION at 0, this branch is entered only when a negative version was stored.
		if (oldVersion < VERSION)
		{
			if (helper != null)
			{
				// The version is recorded only when the helper reports success, so a failed
				// upgrade is attempted again on the next call.
				if (helper.onUpgrade(prefs, oldVersion, VERSION))
				{
					editSettings().putInt(KISTE_VERSION, VERSION).apply();
				}
			}
			else
			{
				// Without a helper the new version is recorded at once.
				editSettings().putInt(KISTE_VERSION, VERSION).apply();
			}
		}
	}
}
