package de.bradetor.mobil.commons.sync.dimex

import de.bradetor.mobil.commons.database.model.DMSEntry
import retrofit2.Call

/**
 * Bound by the app: the DMS file service (dimex) and where the upload and download workers keep
 * their progress between runs.
 */
interface DimexComponent {
    val dimexUrl: String
    val monteurId: String
    var dmsDownloadState: DMSDownloadState?
    var dmsUploadState: DMSUploadState?

    fun removeDmsDownloadState()

    fun removeDmsUploadState()

    /** True: a downloaded file goes to the document's own photo file, else to the DMS folder. */
    fun useDmsPhotoFileOnSuccess(document: DMSEntry): Boolean

    fun notifySyncSuccess(dmsEntry: DMSEntry)

    fun notifySyncFailure(dmsEntry: DMSEntry)

    fun canResendDMSEntry(): Boolean

    /** The call that sends the entry's data again, so the server knows a new file transfer. */
    fun resendDMSEntry(dmsEntry: DMSEntry): Call<*>?
}
