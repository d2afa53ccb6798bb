/*
 * Lists server features with the minimum server version each one requires, checked against the
 * stored server version.
 */
package de.bradetor.mobil.zeit.util

import de.bradetor.mobil.commons.network.version.Version
import de.bradetor.mobil.commons.network.version.VersionedCapability
import de.bradetor.mobil.zeit.manager.ZeitVersionManager

/**
 * Liste aller moeglicherweise vom Server unterstuetzen Capabilities-Infos.
 */
enum class Capabilities(major: Int, minor: Int, build: Int) : VersionedCapability {

    NFC(3, 6, 0),
    NEW_EMPLOYEE_KEYS(3, 6, 0)
    ;

    override val minVersion = Version(major, minor, build)

    override val isSupported: Boolean get() =
            with(minVersion) {
                // A fresh manager over new Settings is built on each read, so no result is cached.
                ZeitVersionManager(Settings()).currentVersion >= this
            }
}
