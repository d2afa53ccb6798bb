package de.bradetor.mobil.commons.sync.dimex

import android.app.Application
import de.bradetor.mobil.commons.database.model.DMSEntry
import java.io.File
import javax.inject.Inject

/**
 * Where DMS documents live: downloaded files in filesDir/dokumente/<storageUuid>/, downloads in
 * progress in cacheDir/dimex/<storageUuid>/.
 */
class DMSHelper @Inject constructor(private val application: Application) {
    val rootPath: String
        get() = application.filesDir.absolutePath

    fun getDokumentDir(document: DMSEntry) = File(File(rootPath, "dokumente"), document.storageUuid)

    fun getDokumentFile(document: DMSEntry): File = document.photoFile

    fun getDokumentTempDir(document: DMSEntry) = File(File(application.cacheDir, "dimex"), document.storageUuid)

    fun getDokumentTempFile(document: DMSEntry) = File(getDokumentTempDir(document), "dokument.part")

    /** dmsUuid with the extension of the server's file name, if it has one. */
    fun getFileNameWithExtension(dmsUuid: String, serverFilename: String) =
        if (serverFilename.contains('.')) "$dmsUuid.${serverFilename.substringAfterLast('.')}" else dmsUuid
}
