package de.bradetor.mobil.commons.sync.dimex

import java.io.File
import java.security.MessageDigest

/** Lower-case hex of a digest. */
fun getChecksum(digest: ByteArray): String = digest.joinToString("") { "%02x".format(it) }

/** MD5 of the file as lower-case hex. */
fun getChecksumForFile(file: File): String {
    val md = MessageDigest.getInstance("MD5")
    file.inputStream().use { input ->
        val buffer = ByteArray(4096)
        var read = input.read(buffer)
        while (read >= 0) {
            md.update(buffer, 0, read)
            read = input.read(buffer)
        }
    }
    return getChecksum(md.digest())
}
