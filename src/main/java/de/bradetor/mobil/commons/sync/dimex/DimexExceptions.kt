/*
 * Exceptions of the dimex file transfers; each one builds its message from the values handed to
 * it.
 */
package de.bradetor.mobil.commons.sync.dimex

class RetryLimitReachedException(code: Int, message: String) : Exception("Retry limit reached ($code): $message")

class CreateDirException(path: String) : Exception("Could not create $path")

class ResultChecksumInvalidException(saved: String, expected: String) :
    Exception("Checksum $saved of the file differs from $expected")

/**
 * The message is built each time it is read, so an additionalMessage set after construction still
 * appears.
 */
class UnknownFiletransferUUIDException : Exception() {
    var additionalMessage = ""

    override val message: String
        get() = "Unknown filetransferUUID $additionalMessage"
}
