/*
 * Tracks the highest server version seen, both in the subclass's currentVersion and in a shared
 * companion field that capabilities read. Lower incoming versions are ignored, while equal or
 * higher ones update both and report the capabilities that crossed their minimum.
 */
package de.bradetor.mobil.commons.network.version

abstract class VersionManager<T>(private val allCapabilities: Array<T>)
    where T : Enum<*>, T : VersionedCapability {
    abstract var currentVersion: Version

    /**
     * Seeds the shared field from the stored version, so the first comparison does not start from
     * 0.0.0.
     */
    fun ensureStaticCurrent(): VersionManager<T> {
        current = currentVersion
        return this
    }

    @JvmName("onInterceptVersion")
    fun onInterceptVersion(version: Version) {
        if (version >= current) {
            currentVersion = version
            val oldVersion = current
            current = version

            // Find all capabilities that just got activated
            val justActivatedCapabilities = allCapabilities.filter {
                it.hasJustBeenEnabled(oldVersion, version)
            }

            onVersionChanged(oldVersion, version, justActivatedCapabilities)
        }
    }

    abstract fun onVersionChanged(
        oldVersion: Version,
        newVersion: Version,
        justActivatedCapabilities: List<T>
    )

    companion object {
        internal var current: Version = Version(0, 0, 0)
    }
}
