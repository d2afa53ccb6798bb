/*
 * Downloads one DMS document from the dimex endpoint in numbered chunks inside a WorkManager job,
 * checking each chunk's MD5 against its response header before appending it to a temporary file.
 * Progress lives in a DMSDownloadState held by dimexComponent: ensureDownloadState picks it up or
 * starts a new one, save writes it back after every verified chunk, and clearState drops it once
 * the document is finished or has failed for good. IOExceptions return Result.retry with the state
 * kept, so the next run resumes at the saved chunk. Other failures mark the document failed and
 * return success so WorkManager stops.
 */
package de.bradetor.mobil.commons.sync.dimex

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.velvorio.ms.util.schnipsel.database.DocumentRepository
import de.velvorio.ms.util.trampolin.Trampolin
import de.bradetor.mobil.commons.database.dao.DMSEntryDao
import de.bradetor.mobil.commons.database.model.DMSEntry
import de.bradetor.mobil.commons.sync.SyncState
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Request
import toothpick.Toothpick

@Suppress("BlockingMethodInNonBlockingContext")
class DownloadWorker(context: Context, private val workerParams: WorkerParameters) : Worker(context, workerParams) {
    @Inject
    lateinit var client: OkHttpClient

    @Inject
    lateinit var fotoRepository: DocumentRepository<DMSEntry, String>

    @Inject
    lateinit var dmsEntryDao: DMSEntryDao

    /**
     * Supplies dimexUrl, monteurId and the stored download state, and decides where the finished
     * file goes.
     */
    @Inject
    lateinit var dimexComponent: DimexComponent

    @Inject
    lateinit var dmsHelper: DMSHelper

    override fun doWork(): Result {
        // Injection has to run first, because every lateinit field below is read after this point.
        Toothpick.inject(this, Trampolin.getAppScope())

        with(dimexComponent) {
            val dimexBaseUrl = dimexUrl
            val dmsDownloadState = ensureDownloadState()
            // If no document matches the storageUuid, there is nothing left to download, so the
            // job ends as successful.
            val document = fotoRepository.getDocumentForIdBlocking(dmsDownloadState?.storageUuid) ?: return Result.success() //Document no longer available
            if (dmsDownloadState == null) {
                document.syncData.forceFail("Download initialisierung Fehlgeschlagen")
                dmsEntryDao.updateDocumentBlocking(document)
                return Result.success()
            }
            // The entry is written as SYNCING only once; on resumed runs it already has that
            // state.
            if (document.syncData.state != SyncState.SYNCING) {
                document.syncData.sync()
                dmsEntryDao.updateDocumentBlocking(document)
            }
            val dokumentDir = dmsHelper.getDokumentTempDir(document)
            var dokumentFile:File? = null

            var digestInputStream: DigestInputStream? = null
            var out: FileOutputStream? = null
            var dokFileOut: FileOutputStream? = null
            try {
                // Across all WorkManager runs, more than 15 attempts fail the download permanently
                // instead of retrying.
                if (workerParams.runAttemptCount > 15) {
                    throw RetryLimitReachedException(15, "WorkManager tried ${15}x. State: Chunkinfo ${dmsDownloadState.chunk}|${dmsDownloadState.totalChunks}")
                }

                var resultChecksum: String? = null
                val baseUrl = "$dimexBaseUrl?dmsUUID=${dmsDownloadState.dmsUuid}&monteurID=${monteurId}"

                if (!dokumentDir.exists()) {
                    if (!dokumentDir.mkdirs())
                        throw CreateDirException(dokumentDir.absolutePath)
                }

                dokumentFile = dmsHelper.getDokumentTempFile(document)

                // The file is appended to when resuming from a chunk above 0, so chunks written in
                // earlier runs are kept; chunk 0 starts a fresh file.
                dokFileOut = FileOutputStream(dokumentFile, dmsDownloadState.chunk != 0)
                // failed attempts for the current chunk
                var retryCount = 0
                while (dmsDownloadState.chunk < dmsDownloadState.totalChunks) {
                    //request
                    val request = Request.Builder()
                            .url(baseUrl + "&chunk=${dmsDownloadState.chunk}").get().build()

                    //create call
                    val call = client.newCall(request)
                    //execute
                    val response = call.execute()
                    val dimexHeader = DownloadResponseHeader(response.headers())
                    val body = response.body()
                    val chunkFile = File(dokumentDir, getChunkName(dmsDownloadState.chunk, dmsDownloadState.totalChunks))
                    // Each chunk gets one request to baseUrl with its chunk index added; the steps
                    // below may still turn success to false.
                    var success = response.isSuccessful && body != null

                    // A new state starts with totalChunks 1, so the first good response widens the
                    // loop to the chunk count the server reports.
                    if (success && dmsDownloadState.totalChunks == 1 && dimexHeader.totalchunks > 1)
                        dmsDownloadState.totalChunks = dimexHeader.totalchunks


                    val chunkMd5 = dimexHeader.chunkchecksum
                    // A response for a different chunk than the one requested is treated as a
                    // failure.
                    if (success && dimexHeader.chunk != dmsDownloadState.chunk) success = false

                    if (success) {
                        val md = MessageDigest.getInstance("MD5")
                        digestInputStream = DigestInputStream(body!!.byteStream(), md)
                        out = FileOutputStream(chunkFile)
                        // copyTo returns the number of bytes copied, which is kept as chunkSize.
                        dmsDownloadState.chunkSize = digestInputStream.copyTo(out, 4096)
                        digestInputStream.close()
                        out.close()
                        val chunkChecksum = getChecksum(digestInputStream.messageDigest.digest())
                        if (chunkChecksum == chunkMd5) {
                            // Chunks land in their own file first, so bytes that fail the checksum
                            // never reach the assembled file.
                            val chunkIn = FileInputStream(chunkFile)
                            try {
                                chunkIn.copyTo(dokFileOut, 4096)
                            } finally {
                                chunkIn.close()
                            }
                            chunkFile.delete()
                            // The state is saved only after the chunk has been appended, so a
                            // resumed run never skips or duplicates a chunk.
                            dmsDownloadState.chunk++
                            save(dmsDownloadState)
                            //reset retry
                            retryCount = 0
                        } else
                            success = false
                    }
                    if (!success) {
                        response.close()
                        chunkFile.delete()
                        // The backoff sleeps 2, 4 and then 6 seconds; a fourth failure of the same
                        // chunk throws.
                        if (retryCount >= 3) //retry reached
                            throw RetryLimitReachedException(response.code(), response.message())
                        retryCount++
                        TimeUnit.SECONDS.sleep(retryCount * 2L)
                    } else
                        resultChecksum = dimexHeader.checksum
                }

                // The output is closed before the whole file is hashed.
                dokFileOut!!.close()

                val savedChecksum = getChecksumForFile(dokumentFile)
                // The file hash is compared with the checksum header of the last chunk that
                // succeeded.
                if (savedChecksum != resultChecksum)
                    throw ResultChecksumInvalidException(savedChecksum, resultChecksum
                            ?: "")

                //create/move file in FotoDir
                val destFile: File?
                if (dimexComponent.useDmsPhotoFileOnSuccess(document)) {
                    // The finished file goes either to the document's photo path or to the DMS
                    // document directory.
                    destFile = document.safelyGetPhotoFile(ignoreFileDoesntExist = true)
                    if (destFile?.parentFile == null) {
                        val exInfo = "useDmsPhotoFileOnSuccess == true," +
                                "baseDir: ${document.baseDir}, " +
                                "typeDir: ${document.typeDir}, " +
                                "entityDir: ${document.entityDir}, " +
                                "fileName: ${document.fileName}"
                        throw CreateDirException(exInfo)
                    }
                    if (!destFile.parentFile!!.exists() && !destFile.parentFile!!.mkdirs()) {
                        throw CreateDirException(destFile.parentFile!!.absolutePath)
                    }
                } else {
                    //dmsDokumentFile
                    val dmsDokumentDir = dmsHelper.getDokumentDir(document)
                    if (!dmsDokumentDir.exists() && !dmsDokumentDir.mkdirs())
                        throw CreateDirException(dmsDokumentDir.absolutePath)
                    // The entry's path fields are rewritten so they point at the file that
                    // renameTo moves into place.
                    document.baseDir = dmsHelper.rootPath
                    document.typeDir = "dokumente"
                    document.entityDir = document.storageUuid
                    document.fileName = dmsHelper.getFileNameWithExtension(dmsDownloadState.dmsUuid, document.serverFilename)
                    destFile = dmsHelper.getDokumentFile(document)
                }

                if (!dokumentFile.renameTo(destFile))
                    throw IllegalStateException("${dokumentFile.absolutePath} -> ${destFile?.absolutePath}")

                // File.delete removes a directory only if it is empty.
                dokumentDir.delete()
                document.updateAvailable = false
                document.syncData.success()
                fotoRepository.updateDocumentBlocking(document)
                clearState()
            } catch (catched: Exception) {
                val syncData = document.syncData
                // IOException and its subclass SocketException count as network trouble: the
                // download state is kept and WorkManager is asked to retry.
                return if (catched is SocketException || catched is IOException) {
                    //NetworkException
                    syncData.log(String.format("%s:%s", catched.javaClass.simpleName, catched.localizedMessage))
                    document.syncData.enqueue()
                    dmsEntryDao.updateDocumentBlocking(document)
                    Result.retry()
                } else {
                    // Any other exception fails the document, discards the partial file and the
                    // state, and returns success so no retry is scheduled.
                    if (catched is RetryLimitReachedException)
                        syncData.forceFail(String.format("%s", catched.localizedMessage))
                    else
                        syncData.forceFail(String.format("%s:%s", catched.javaClass.simpleName, catched.localizedMessage))
                    dmsEntryDao.updateDocumentBlocking(document)
                    dokumentFile?.delete()
                    dokumentDir.delete()
                    clearState()
                    Result.success()
                }
            } finally {
                // Closes any stream still open when an exception cut the loop short.
                digestInputStream?.close()
                out?.close()
                dokFileOut?.close()
            }
            return Result.success()
        }
    }

    /**
     * Pads the index with zeros to one more digit than totalChunks has. For example, chunk 3 of 12
     * gives 3 - 1 = 2 zeros, so the name is "003._tmp".
     */
    private fun getChunkName(currentChunk: Int, totalChunks: Int): String {
        var result: String = ""
        val chunks = totalChunks.toString().length + 1
        for (i in 0 until chunks - currentChunk.toString().length) {
            result += "0"
        }
        return result + currentChunk.toString() + "._tmp"
    }

    private fun save(dmsDownloadState: DMSDownloadState) {
        // Writing the state back to dimexComponent is what lets ensureDownloadState resume from
        // this chunk on a later run.
        dimexComponent.dmsDownloadState = dmsDownloadState
    }

    private fun clearState() {
        dimexComponent.removeDmsDownloadState()
    }

    private fun ensureDownloadState(): DMSDownloadState? {
        return with(dimexComponent) {
            val dmsDownloadStateNullable: DMSDownloadState? = dmsDownloadState
            val iDmsUuid = inputData.getString("dmsUuid") ?: ""
            val iStorageUUID = inputData.getString("storageUuid") ?: ""
            // A stored state is reused only if it belongs to the dmsUuid passed in. Otherwise a
            // new state starts at chunk 0 with one expected chunk, and an empty dmsUuid gives
            // null.
            if (dmsDownloadStateNullable != null && dmsDownloadStateNullable.dmsUuid == iDmsUuid)
                dmsDownloadStateNullable
            else if (iDmsUuid.isNotEmpty())
                DMSDownloadState(iDmsUuid, iStorageUUID, 0, 1, 0L)
            else
                null
        }
    }
}
