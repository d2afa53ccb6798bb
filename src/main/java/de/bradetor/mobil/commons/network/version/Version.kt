/*
 * Holds a major.minor.build version, built from integers or parsed from a dotted string, and
 * orders versions part by part.
 */
package de.bradetor.mobil.commons.network.version

class Version(private var major: Int, private var minor: Int, private var build: Int) :
    Comparable<Version> {
    constructor(version: String?) : this(0, 0, 0) {
        // Null or blank input keeps 0.0.0.
        if (version.isNullOrBlank()) return
        // Trailing empty parts are dropped, so "1.2.3." still yields three parts.
        val parts = version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Do some very basic sanity checking
        if (parts.size == 3) {
            // Only reached with exactly three parts; any other count, such as "1.2", keeps 0.0.0.
            try {
                // If a later part is not numeric, the catch resets all three fields, so an already
                // parsed major never survives alone.
                major = parts[0].toInt()
                minor = parts[1].toInt()
                build = parts[2].toInt()
            } catch (nfe: NumberFormatException) {
                // ah well, better not
                major = 0
                minor = 0
                build = 0
            }
        }
    }

    override fun toString(): String {
        return "$major.$minor.$build"
    }

    /**
     * Compares major, then minor, then build; for 1.2.5 against 1.3.0, minor 2 is lower, so it
     * falls through to the final -1.
     */
    override fun compareTo(other: Version): Int {
        if (major > other.major) return 1
        if (major == other.major) {
            if (minor > other.minor) return 1
            if (minor == other.minor) {
                if (build > other.build) return 1
                return if (build == other.build) 0 else -1
            }
        }
        return -1
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Version) return false
        return major == other.major && minor == other.minor && build == other.build
    }
}
