/*
 * Uploads a stored document file to the server in chunks as background work, resuming from saved
 * progress across runs. doWork injects its dependencies, loads the entry, and gets an upload state
 * either restored from dimexComponent or built by ensureUploadState. It then sends one chunk per
 * loop pass, with per-chunk checksums and headers, and saves progress after each accepted chunk.
 * When every chunk is sent, it marks the entry synced and clears the saved state. Network-type IO
 * errors ask WorkManager to retry and keep the saved progress; other failures clear the state,
 * mark the entry failed and end the work as success, so it is not rerun.
 */
package de.bradetor.mobil.commons.sync.dimex

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import de.velvorio.ms.util.schnipsel.database.DocumentRepository
import de.velvorio.ms.util.trampolin.Trampolin
import de.bradetor.mobil.commons.database.model.DMSEntry
import de.bradetor.mobil.commons.sync.SyncState
import de.bradetor.mobil.commons.utils.ApiError
import de.bradetor.mobil.commons.utils.ApiSuccess
import de.bradetor.mobil.commons.utils.PDSCrashManager
import de.bradetor.mobil.commons.utils.executeApiCall

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import toothpick.Toothpick

class UploadWorker(context: Context, private val workerParams: WorkerParameters) :
        Worker(context, workerParams) {
    @Inject
    lateinit var dimexComponent: DimexComponent
    @Inject
    lateinit var fotoRepository: DocumentRepository<DMSEntry, String>

    @Inject
    lateinit var pdsCrashManager: PDSCrashManager
    @Inject
    lateinit var client: OkHttpClient

    companion object {
        /**
         * Chunk size in bytes, 262144. It is held as a Double so the chunk count in
         * ensureUploadState is not integer division: a 600000-byte file gives ceil(2.29) = 3
         * chunks.
         */
        const val chunksize = (256 * 1024).toDouble()
    }

    override fun doWork(): Result {
        // This must run first, because every lateinit field below is filled here and reading one
        // earlier throws.
        Toothpick.inject(this, Trampolin.getAppScope())

        var dmsEntry: DMSEntry? = null
        var uploadState: DMSUploadState? = null
        var inputStream: FileInputStream? = null
        var digestInputStream: DigestInputStream? = null
        try {

            val dimexUrl = dimexComponent.dimexUrl
            // The entry is assigned before ensureUploadState. If that call throws
            // FileNotFoundException, the catch still knows the entry and takes the failure path.
            dmsEntry = fotoRepository.getDocumentForIdBlocking(inputData.getString("storageUuid"))
            uploadState = ensureUploadState()

            if (dmsEntry == null) {
                UploadException("Upload fehlgeschlagen. DMS-Eintrag nicht in Datenbank gefunden:")
                        .also { ex -> uploadState?.let { ex.appendState(it) } }
                        .saveManaged(pdsCrashManager)
                // Returning success rather than failure or retry ends this work request for good;
                // the missing entry is only reported.
                return Result.success()
            }

            // ensureUploadState returns null when filetransferUuid is empty or the file has no
            // bytes.
            if (uploadState == null) {
                dmsEntry.syncData.forceFail("Upload Initialisierung fehlgeschlagen")
                UploadException("Upload Initialisierung fehlgeschlagen")
                        .apply { appendDMSEntry(dmsEntry) }
                        .also { fotoRepository.updateDocumentBlocking(dmsEntry) }
                        .saveManaged(pdsCrashManager)
                return Result.success()
            }

            if (dmsEntry.syncData.state != SyncState.SYNCING) {
                dmsEntry.syncData.sync()
                fotoRepository.updateDocumentBlocking(dmsEntry)
            }

            // runAttemptCount counts earlier runs of this request, so runs 0 through 15 proceed
            // and the seventeenth run aborts into the failure path.
            if (workerParams.runAttemptCount > 15) {
                throw RetryLimitReachedException(15, "WorkManager tried 15x, Chunkinfo ${uploadState.chunk}|${uploadState.totalChunks}")
            }

            val file = File(uploadState.filePath)
            val md = MessageDigest.getInstance("MD5")

            // Each pass sends exactly one chunk. The loop is left only by the return after the
            // last chunk or by a throw.
            do {
                if (uploadState.chunk < uploadState.totalChunks) {
                    md.reset()
                    // A fresh stream is opened for each chunk and positioned by skipping the bytes
                    // already sent; it is closed right after the read.
                    inputStream = FileInputStream(file)
                } else {
                    if (dmsEntry.isNew) {
                        dmsEntry.isNew = false
                    }
                    dmsEntry.recentlyUploadedByClient = true
                    dmsEntry.syncData.success()
                    fotoRepository.updateDocumentBlocking(dmsEntry)
                    clearState()
                    dimexComponent.notifySyncSuccess(dmsEntry)
                    return Result.success()
                }

                // The last chunk is shorter. With 600000 bytes, availableBytes is 75712 after two
                // full chunks, so the buffer is sized to that.
                val byteArray = ByteArray(Math.min(chunksize.toInt(), uploadState.availableBytes))

                var readBytes: Int

                digestInputStream = DigestInputStream(inputStream, md)
                // skip bypasses the digest, so after md.reset the chunk checksum covers only the
                // bytes read below.
                digestInputStream.skip(uploadState.readBytes)
                val bufferedInputStream = digestInputStream.buffered(4096)
                readBytes = bufferedInputStream.read(byteArray, 0, byteArray.size)

                inputStream.close()
                digestInputStream.close()

                val digest = digestInputStream.getMessageDigest().digest()
                val chunkCheckSum = getChecksum(digest)

                // checksum is the whole-file value fixed when the state was built, while
                // chunkChecksum is computed fresh for this chunk.
                val headers = Headers.Builder()
                        .add("filetransferUUID", uploadState.filetransferUuid)
                        .add("dmsUUID", dmsEntry.dmsUUID)
                        .add("checksum", uploadState.checksum)
                        .add("chunkChecksum", chunkCheckSum)
                        .add("chunk", uploadState.chunk.toString())
                        .add("totalChunks", uploadState.totalChunks.toString())
                        .add("monteurID", dimexComponent.monteurId)
                        .build()

                val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), byteArray)
                val request: Request.Builder = Request.Builder().url(dimexUrl).headers(headers)

                // New entries are sent with POST and existing ones with PUT. isNew stays true
                // until after the last chunk, so every chunk of a new entry uses POST.
                if (dmsEntry.isNew) {
                    request.post(body)
                } else {
                    request.put(body)
                }

                // Each failed call increments retryCount and sleeps before the next call; a
                // failure seen with retryCount already at 3 throws, so there are at most four
                // calls per chunk. A 423 waits 10, 20, then 30 seconds, other codes wait 2, 4,
                // then 6 seconds, and a 409 throws on its first occurrence.
                var retryCount = 0
                do {
                    val response = client.newCall(request.build()).execute()
                    if (response.isSuccessful) {
                        // Progress advances only on success, so a repeated call resends the same
                        // buffer.
                        uploadState.readBytes = uploadState.readBytes + readBytes
                        uploadState.chunk++
                        uploadState.availableBytes = uploadState.availableBytes - readBytes
                        response.close()
                        break
                    }
                    response.close()

                    if (retryCount == 3) {
                        throw RetryLimitReachedException(response.code(), response.message())
                    }

                    retryCount++
                    when {
                        response.code() == 423 -> TimeUnit.SECONDS.sleep((retryCount * 10).toLong())
                        response.code() == HttpURLConnection.HTTP_CONFLICT -> throw UnknownFiletransferUUIDException()
                        else -> TimeUnit.SECONDS.sleep((retryCount * 2).toLong())
                    }
                } while (true)

                // Persisting after each chunk lets a later run with the same filetransferUuid
                // resume at this chunk instead of chunk 0.
                save(uploadState)

            } while (true)
        } catch (ex: Exception) {
            if (dmsEntry == null) {
                // Verlorene Dateien protokollieren
                UploadException("Upload fehlgeschlagen. DMS-Eintrag nicht in Datenbank gefunden:")
                        .also { ex -> uploadState?.let { ex.appendState(it) } }
                        .saveManaged(pdsCrashManager)
                return Result.success()
            }

            // A resend is tried only for a 409 on an entry with a type uuid. A successful resend
            // reruns the work; a failed one stores its error body on the exception and falls
            // through to the permanent failure below.
            if (ex is UnknownFiletransferUUIDException && dmsEntry.dokumentenEintragTypUuid != null && dimexComponent.canResendDMSEntry()) {
                val response = dimexComponent.resendDMSEntry(dmsEntry)?.executeApiCall()
                        ?: ApiError(99, "Can not resend DMS-Entry because no call exists", null)
                when (response) {
                    is ApiSuccess -> return Result.retry()
                    is ApiError -> ex.additionalMessage = response.errorBody
                }
            } else if (ex is SocketException || ex is IOException && ex !is java.io.FileNotFoundException) {
                dmsEntry.syncData.log("%s:%s".format(ex.javaClass.simpleName, ex.localizedMessage))
                dmsEntry.syncData.enqueue()
                fotoRepository.updateDocumentBlocking(dmsEntry)
                return Result.retry()
            }

            // Every path reaching this point discards the saved progress, so a later run builds a
            // new state from chunk 0.
            clearState()

            if (ex is RetryLimitReachedException) {
                dmsEntry.syncData.forceFail("%s".format(ex.localizedMessage))
            } else {
                dmsEntry.syncData.forceFail("%s:%s".format(ex.javaClass.simpleName, ex.localizedMessage))
            }

            // Failure is reported only if forceFail actually left the entry in FAILED state.
            if (dmsEntry.syncData.state == SyncState.FAILED) {
                dimexComponent.notifySyncFailure(dmsEntry)
            }

            fotoRepository.updateDocumentBlocking(dmsEntry)

            UploadException("Upload Fehler:", ex)
                    .apply { appendDMSEntry(dmsEntry) }
                    .also { ex -> uploadState?.let { ex.appendState(it) } }
                    .saveManaged(pdsCrashManager)

            // Success is returned even after a failure, so WorkManager does not schedule this
            // request again.
            return Result.success()
        } finally {
            inputStream?.close()
            digestInputStream?.close()
        }
    }

    private fun save(uploadState: DMSUploadState) {
        dimexComponent.dmsUploadState = uploadState
    }

    private fun clearState() {
        dimexComponent.removeDmsUploadState()
    }

    /**
     * Returns the stored state when its filetransferUuid matches, without checking the file again.
     * Otherwise it builds a fresh state from the input data with both progress counters at zero;
     * save stores it only after the first accepted chunk. It throws FileNotFoundException for a
     * missing file and returns null for an empty filetransferUuid or an empty file.
     */
    private fun ensureUploadState(): DMSUploadState? {
        var uploadState: DMSUploadState? = dimexComponent.dmsUploadState

        val uuid = inputData.getString("uuid") ?: ""
        val storageUuid = inputData.getString("storageUuid") ?: ""
        val filetransferUuid = inputData.getString("filetransferUuid") ?: ""

        if (uploadState != null && uploadState.filetransferUuid == filetransferUuid) {
            return uploadState
        }

        val filePath = inputData.getString("filePath") ?: ""
        val file = File(filePath)

        if (!file.exists()) throw FileNotFoundException()

        if (filetransferUuid.isEmpty()) {
            return null
        }

        val totalChunks: Int = Math.ceil(file.length().toDouble() / chunksize).toInt()
        val checkSum = getChecksumForFile(file)
        val filesize = file.length().toInt()

        if (totalChunks == 0 || filesize == 0) {
            return null
        }

        uploadState = DMSUploadState(uuid, storageUuid, filetransferUuid, filePath, 0, totalChunks, checkSum, 0, filesize)

        return uploadState
    }
}
