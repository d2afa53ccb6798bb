/*
 * Declares the key names, types and defaults of the "App.Preferences" store for Kiste; Settings
 * uses the same key strings and reads its initialized and serverWithCertificate defaults from
 * these constants.
 */
package de.bradetor.mobil.zeit.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import de.velvorio.ms.util.kiste.annotations.Kiste;
import de.velvorio.ms.util.kiste.annotations.Name;

@Kiste(
	prefsName = "App.Preferences"
)
interface SettingsEntwurf
{
	@Name("App.Url")
	String serverUrl = "";

	@Name("App.DeviceId")
	String deviceId = "";

	@Name("App.UserId")
	String userId = "";

	@Name("App.EulaAccepted")
	boolean eulaAccepted = false;

	@Name("App.AppIsInitialized")
	boolean initialized = !TextUtils.isEmpty("") && !TextUtils.isEmpty("");

	@Nullable
	Boolean serverWithCertificate = null;

	@Name("App.lastKnownServerVersion")
	String lastKnownServerVersion = "0.0.0";
}
