/*
 * Capabilities declare a minimum server version and count as supported once the shared current
 * version reaches it.
 */
package de.bradetor.mobil.commons.network.version

interface VersionedCapability {
	val minVersion: Version

	@JvmDefault
	fun hasJustBeenEnabled(oldVersion: Version, newVersion: Version): Boolean {
		return minVersion > oldVersion && newVersion >= minVersion
	}

	@JvmDefault
	val isSupported: Boolean
		get() = VersionManager.current >= minVersion
}
