/*
 * Keeps the server version known to the app in Settings. The currentVersion getter rebuilds a
 * Version from the stored string on each read, and the setter writes the string form back.
 * Capabilities is the capability list.
 */
package de.bradetor.mobil.zeit.manager

import de.bradetor.mobil.commons.network.version.Version
import de.bradetor.mobil.commons.network.version.VersionManager
import de.bradetor.mobil.zeit.util.Capabilities
import de.bradetor.mobil.zeit.util.Settings
import javax.inject.Inject

/**
 * App-einheitliche Instanz des VersionManager zur Programmierung der Abhaengigkeit von
 * Server-Features.
 */
class ZeitVersionManager @Inject constructor(
        private val settings: Settings
) : VersionManager<Capabilities>(Capabilities.values()) {

    override var currentVersion: Version
        get() = Version(settings.lastKnownServerVersion)
        set(value) {
            // The getter rebuilds the value from this string, so toString and Version's string
            // constructor must round-trip.
            settings.lastKnownServerVersion = value.toString()
        }

    /**
     * Empty, so newly activated capabilities trigger no app-side action here.
     */
    override fun onVersionChanged(oldVersion: Version, newVersion: Version, justActivatedCapabilities: List<Capabilities>) {
    }
}
