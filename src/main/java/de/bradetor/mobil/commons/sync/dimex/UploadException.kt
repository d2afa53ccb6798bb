/*
 * Upload failure exception that collects diagnostic text. appendDMSEntry and appendState each add
 * a bracketed dump of an entry or upload state to additionalMessage. getLocalizedMessage returns
 * the base message followed by that text, and saveManaged passes the exception to PDSCrashManager.
 * Appends must happen before the message is read or saved to be included.
 */
package de.bradetor.mobil.commons.sync.dimex

import de.bradetor.mobil.commons.database.model.DMSEntry
import de.bradetor.mobil.commons.utils.PDSCrashManager

class UploadException : Exception {

    constructor(message: String) : super(message)

    constructor(message: String, throwable: Throwable) : super(message, throwable)

    /**
     * Starts empty and only grows; repeated appends concatenate in call order without removing
     * duplicates.
     */
    var additionalMessage = ""

    fun appendDMSEntry(dmsEntry: DMSEntry) {
        // Calls photoFile.exists() now, so the dump records whether the file existed at append
        // time.
        additionalMessage += with(dmsEntry) {
            "\nDMSEntry[" +
                "\nuuid:$uuid" +
                "\nstorageUuid:$storageUuid" +
                "\nfiletransferUuid:$filetransferUuid" +
                "\ndmsUUID:$dmsUUID" +
                "\nbemerkung:$bemerkung" +
                "\nisNew:$isNew" +
                "\nphotoFile.absoluteFile:${photoFile.absoluteFile}" +
                "\nphotoFile.exists:${photoFile.exists()}" +
                "\nsyncData.history:${syncData.history}" +
                "\n]\n"
        }
    }

    fun appendState(state: DMSUploadState) {
        additionalMessage += with(state) {
            "\nDMSUploadState[" +
                "\nuuid:$uuid" +
                "\nstorageUuid:$storageUuid" +
                "\nfiletransferUuid:$filetransferUuid" +
                "\nfilePath:$filePath" +
                "\nchunk:$chunk" +
                "\ntotalChunks:$totalChunks" +
                "\navailableBytes:$availableBytes" +
                "\nreadBytes:$readBytes" +
                "\n]\n"
        }
    }

    override fun getLocalizedMessage(): String = super.getLocalizedMessage() + " $additionalMessage"

    fun saveManaged(pdsCrashManager: PDSCrashManager) {
        pdsCrashManager.saveManagedException(this)
    }
}
