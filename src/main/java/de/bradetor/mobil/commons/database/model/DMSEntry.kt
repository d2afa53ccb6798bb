/*
 * Defines a Room entity for a document entry, keyed jointly by uuid and dokumentenEintragID, that
 * carries embedded sync state and can be passed between Android components as a Parcelable. Its
 * file lookup first checks that all four path parts inherited from Document are non-empty, then
 * optionally checks that the file exists on disk.
 */
package de.bradetor.mobil.commons.database.model

import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Entity
import de.velvorio.ms.util.schnipsel.database.Document
import de.bradetor.mobil.commons.sync.SyncData
import java.io.File
import java.util.UUID
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

/**
 * The composite key allows one uuid in several rows if dokumentenEintragID differs, and syncData
 * columns get a sync_ prefix.
 */
@Entity(primaryKeys = ["uuid", "dokumentenEintragID"])
@Parcelize
data class DMSEntry(
    override var uuid: String = UUID.randomUUID().toString(),
    var storageUuid: String = UUID.randomUUID().toString(),
    var filetransferUuid: String = "",
    var dmsUUID: String = UUID.randomUUID().toString(),
    var dokumentenEintragID: String = "",
    var dokumentenEintragTypUuid: String? = null,
    var projekt: String = "",
    var intern: Boolean = false,
    var serverFilename: String = "",
    var datum: DateTime = DateTime.now(),
    var bemerkung: String = "",
    var isNew: Boolean = false,
    var recentlyUploadedByClient: Boolean = false,
    var updateAvailable: Boolean = false,
    @Embedded(prefix = "sync_")
    override var syncData: SyncData = SyncData()
) : Document<String>(), BaseEntityWithSyncData, Parcelable {

    /**
     * The Document key is storageUuid, not the Room key uuid, so the two identities can differ.
     */
    override fun getPrimaryKey() = storageUuid

    /**
     * @param ignoreFileDoesntExist: Pass true to ignore if the file on disk doesnt exist
     * @return: null if the file name is not set or the file on the disk doesnt exist
     */
    fun safelyGetPhotoFile(@Suppress("SameParameterValue") ignoreFileDoesntExist: Boolean = false): File? {
        // A missing path part returns null before getPhotoFile is ever called.
        if (checkFilePathIsSet()) {
            if (ignoreFileDoesntExist) {
                return this.getPhotoFile()
            }

            // A null File from getPhotoFile falls through to the null return.
            getPhotoFile()?.let {
                if (it.exists()) {
                    return getPhotoFile()
                }
            }

            return null
        }

        return null
    }

    private fun checkFilePathIsSet(): Boolean {
        // For example, if getTypeDir() returns null, all() yields false.
        return arrayOf(getBaseDir(), getTypeDir(), getEntityDir(), getFileName()).all {
            !it.isNullOrEmpty()
        }
    }
}
