/*
 * Runs as a WorkManager worker that fetches a catalog block by block into a ".part" file, unzips
 * it into a ".db" file and hands it to the subclass to install, posting one status notification at
 * each stage. doWork first asks isDownloadRequiredAndPossible, which compares the saved progress
 * with the server's catalog info and resets the saved state when the server id differs.
 * downloadCatalog then appends each block and saves currentBlock after every write, so a retried
 * or rerun job resumes where the last one stopped. Subclasses supply persistence, network queries,
 * the directory, installation and notification preferences, and registerJob schedules the worker
 * as unique work.
 */
package de.bradetor.mobil.commons.sync.catalog

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import de.bradetor.mobil.commons.R
import de.bradetor.mobil.commons.utils.FileUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlin.math.roundToInt

/**
 * Subclasses implement the abstract hooks below; WorkManager creates the instance from the class
 * passed to registerJob.
 */
abstract class BaseCatalogDownloadService(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    /**
     * Cached only for the progress text; it is loaded on the first PROGRESS update that gets
     * through and is never reloaded afterwards.
     */
    private var catalogInfo: CatalogInfo? = null
    /**
     * A fixed id, so each status update replaces the same notification instead of stacking new
     * ones.
     */
    private val notificationId = 2135
    /**
     * Starts at -1 so the first PROGRESS update, even at 0 percent, differs and is posted.
     */
    private var lastProgress = -1

    override fun doWork(): Result {
        return if (isDownloadRequiredAndPossible) {
            // Loaded after the check because the check may have just saved a new catalog's info.
            val info = loadCatalogInfoFromSharedPrefs()
            var result = downloadCatalog(info)
            if (result is Result.Success) {
                // unzipCatalog reports its outcome only through a notification, so the work ends
                // as success whether or not unpacking and installing worked.
                unzipCatalog(info)
                result = Result.success()
            }
            result
        } else {
            // Nothing to fetch, or no space or storage, ends as success so WorkManager does not
            // retry.
            Result.success()
        }
    }

    /**
     * Called when WorkManager cancels the work or its constraints stop holding; the download loop
     * polls isStopped and leaves at the next block.
     */
    override fun onStopped() {
        super.onStopped()
        updateNotification(CatalogBroadcastType.ERROR_DOWNLOAD)
    }

    /**
     * Resumes from the saved counter: with blockCount 10 and currentBlock 4 saved, blocks 4 to 9
     * are appended. A stop also leaves the loop with success, and unzipCatalog then sees isStopped
     * and skips installing.
     */
    private fun downloadCatalog(catalogInfo: CatalogInfo): Result {
        // Delay 0 keeps progress updates from sleeping the worker thread.
        updateNotification(CatalogBroadcastType.PROGRESS, 0, catalogInfo.blockCount, 0L)
        while (!this.isStopped() && catalogInfo.currentBlock < catalogInfo.blockCount) {
            try {
                // A null block is treated like an invalid one and leads to a retry under the
                // linear backoff set in registerJob.
                val block = queryCatalogBlock(catalogInfo)
                    ?: throw InvalidCatalogException()
                // Append mode keeps earlier blocks; the stream is opened per block and closed by
                // use before the counter moves.
                val bufferedOutputStream = BufferedOutputStream(
                    FileOutputStream(
                        getCatalogFile(catalogInfo.getServerId(), true),
                        true
                    )
                )
                bufferedOutputStream.use { it.write(block) }
                // The counter is saved after every block, which is what lets a later run continue
                // instead of starting over.
                catalogInfo.currentBlock++
                saveCatalogInfoToSharedPrefs(catalogInfo)
                updateNotification(
                    CatalogBroadcastType.PROGRESS,
                    catalogInfo.currentBlock,
                    catalogInfo.blockCount,
                    0L
                )
            } catch (e: InvalidCatalogException) {
                updateNotification(CatalogBroadcastType.ERROR_DOWNLOAD)
                return Result.retry()
            } catch (e: Exception) {
                e.printStackTrace()
                updateNotification(CatalogBroadcastType.ABORTED)
                return Result.failure()
            }
        }
        return Result.success()
    }

    /**
     * The order is decompress, delete the part file, then install; a failure at any step stops
     * there with BROKEN_DB_FILE.
     */
    private fun unzipCatalog(catalogInfo: CatalogInfo) {
        if (this.isStopped() || !decompressFile(catalogInfo.getServerId())) {
            updateNotification(CatalogBroadcastType.BROKEN_DB_FILE)
            return
        }
        // The part file is removed only after decompression succeeded, so a failed unzip leaves it
        // on disk.
        getCatalogFile(catalogInfo.getServerId(), true).delete()
        if (!installNewCatalog()) {
            updateNotification(CatalogBroadcastType.BROKEN_DB_FILE)
            return
        }
        updateNotification(CatalogBroadcastType.FINISHED)
    }

    /**
     * Has side effects: on a new server id it deletes the old part file, saves the new info and
     * may post a notification. A null server reply never counts as a new version, so only
     * unfinished saved progress then triggers a download.
     */
    private val isDownloadRequiredAndPossible: Boolean
        get() {
            val catalogInfo = queryCatalogInfo()
            var info = loadCatalogInfoFromSharedPrefs()
            val differentVersion: Boolean =
                (catalogInfo != null && catalogInfo.getServerId() != info.getServerId())

            if (!info.isComplete || differentVersion) {
                if (differentVersion) {
                    if (catalogInfo != null) {
                        // a new catalog version replaces the partial download of the old one
                        getCatalogFile(info.getServerId(), true).delete()
                        saveCatalogInfoToSharedPrefs(catalogInfo)
                        info = catalogInfo
                    }
                }
                // The check uses the size of the catalog that will be fetched, which is the new
                // one after a version switch.
                if (!isEnoughSpaceAvailable(
                        getCatalogFile(info.getServerId(), true), (info.getUnpackedSize())
                    )
                ) {
                    updateNotification(CatalogBroadcastType.INSUFFICIENT_MEMORY)
                    return false
                } else if (!isSDAvailable) {
                    updateNotification(CatalogBroadcastType.NO_SD_CARD)
                    return false
                } else {
                    return true
                }
            } else {
                return false
            }
        }

    /**
     * Server id "A1;B" with isPart true becomes catalog_A1B.part in the catalog directory.
     */
    protected fun getCatalogFile(serverId: String, isPart: Boolean): File {
        // ';' is removed from the server id before it becomes part of the file name
        return Companion.getCatalogFile(getCatalogDir(), serverId.replace(";", ""), isPart)
    }

    /**
     * Only the first zip entry is written to the ".db" file; an archive with no entries still
     * returns true, and any exception returns false.
     */
    private fun decompressFile(serverId: String): Boolean {
        try {
            ZipInputStream(FileInputStream(getCatalogFile(serverId, true))).use { zipInputStream ->
                if (zipInputStream.nextEntry != null) {
                    FileUtil.copy(
                        zipInputStream, FileOutputStream(
                            File(
                                getCatalogFile(
                                    serverId,
                                    false
                                ).path
                            )
                        ), false, true
                    )
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Free space is measured on the external storage root, using the long-valued StatFs getters
     * from API 18 on.
     */
    private val availableSpaceInBytes get() : Long {
        val file = Environment.getExternalStorageDirectory().path
        val stat = StatFs(file)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            stat.availableBlocksLong * stat.blockSizeLong
        else
            @Suppress("DEPRECATION")
            stat.availableBlocks.toLong() * stat.blockSize.toLong()
    }

    private fun isEnoughSpaceAvailable(currentPart: File, sizeNeeded: Long): Boolean {
        // Bytes already in the part file count as reclaimable, and more than twice the unpacked
        // size is required: with 300 MB free, a 100 MB part and 150 MB unpacked, 400 MB > 300 MB
        // passes.
        return availableSpaceInBytes + currentPart.length() > 2 * sizeNeeded
    }

    private val isSDAvailable
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * The default 50 ms delay sleeps the calling worker thread before posting; progress callers
     * pass 0.
     */
    private fun updateNotification(
        type: CatalogBroadcastType,
        progress: Int = 0,
        max: Int = 0,
        delay: Long = 50L
    ) {
        if (delay != 0L) {
            Thread.sleep(delay)
        }
        val ctx = applicationContext
        val notificationManager = getNotificationManager(ctx) ?: return
        // From Android O on, a notification must belong to a channel, so it is created on first
        // use at low importance.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) &&
            (notificationManager.getNotificationChannel(CATALOG_DOWNLOAD_CHANNEL) == null)
        ) {
            val notificationChannel = NotificationChannel(
                CATALOG_DOWNLOAD_CHANNEL,
                "Katalog Download",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.description = "Zeigt den aktuellen Status eines Katalog Downloads an."
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(ctx, CATALOG_DOWNLOAD_CHANNEL)
            .setContentTitle(ctx.getString(R.string.commons_katalog_download))
            .setSmallIcon(R.drawable.ic_notification_logo)
            .setOngoing(false)
            .setAutoCancel(true)

        builder.setContentIntent(
            PendingIntent.getActivity(
                ctx, 0, getIntentForNotification(type), PendingIntent.FLAG_UPDATE_CURRENT
            )
        )

        // Sound and vibration are only added for final states, so progress updates stay silent.
        if (type != CatalogBroadcastType.PROGRESS && shouldNotificationPlaySound()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        }

        if (type != CatalogBroadcastType.PROGRESS && shouldNotificationVibrate()) {
            builder.setVibrate(VIB_PATTERN)
        }

        when (type) {
            CatalogBroadcastType.PROGRESS -> {
                // Progress 3 of 8 blocks gives 300 / 8 = 37.5, which rounds to 38 percent.
                val value = ((progress * 100).toFloat() / max).roundToInt()
                // only refresh the notification when the shown percentage changes
                if (this.lastProgress == value) {
                    return
                }
                if (catalogInfo == null) {
                    catalogInfo = loadCatalogInfoFromSharedPrefs()
                }
                lastProgress = value
                builder
                    .setContentTitle(ctx.getString(R.string.commons_katalog_download_percent, value))
                    .setContentText(getProgressString(ctx, progress))
                    .setProgress(100, value, false)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
            }
            CatalogBroadcastType.NO_SD_CARD -> builder.buildTextNotification(
                ctx,
                R.string.commons_download_no_sd_card
            )
            CatalogBroadcastType.INSUFFICIENT_MEMORY -> builder.buildTextNotification(
                ctx, R.string.commons_download_insufficentMemory
            )
            CatalogBroadcastType.ABORTED -> builder.buildTextNotification(
                ctx, R.string.commons_download_canceled
            )
            CatalogBroadcastType.FINISHED -> builder.buildTextNotification(
                ctx, R.string.commons_katalog_download_complete
            )
            CatalogBroadcastType.ERROR_DOWNLOAD -> builder.buildTextNotification(
                ctx, R.string.commons_katalog_download_error
            )
            CatalogBroadcastType.BROKEN_DB_FILE -> builder.buildTextNotification(
                ctx, R.string.commons_katalog_download_failure
            )
            else -> {
            }
        }
        // Text states reuse the same id, replacing the ongoing progress notification with a
        // dismissable one.
        notificationManager.notify(this.notificationId, builder.build())
    }

    private fun getNotificationManager(ctx: Context): NotificationManager? {
        val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE)
        return if (manager is NotificationManager) manager else null
    }

    /**
     * setProgress(0, 0, false) removes any progress bar left by an earlier update, and
     * BigTextStyle lets a long message wrap.
     */
    private fun NotificationCompat.Builder.buildTextNotification(ctx: Context, @StringRes resText: Int) {
        setContentText(ctx.getString(resText))
        setProgress(0, 0, false)
        setStyle(NotificationCompat.BigTextStyle().bigText(ctx.getString(resText)))
    }

    /**
     * With block size 100000, progress 50 gives 5,000,000 bytes, shown as 5 MB; a total of 200
     * blocks gives 20,000,000 bytes, shown as 20 MB. Each side picks its unit separately with
     * decimal divisors.
     */
    private fun getProgressString(ctx: Context, progress: Int): String {
        if (catalogInfo != null) {
            val currentLong = (progress * catalogInfo!!.getBlockSize())
            val totalLong = (catalogInfo!!.getBlockCount() * catalogInfo!!.getBlockSize())
            val divisorLeft = if (currentLong > 1000000) 1000000 else 1000
            val unitLeft = if (currentLong > 1000000) "MB" else "KB"
            val divisorRight = if (totalLong > 1000000) 1000000 else 1000
            val unitRight = if (totalLong > 1000000) "MB" else "KB"
            return ctx.getString(
                R.string.commons_download_byteunit,
                currentLong / divisorLeft,
                unitLeft,
                totalLong / divisorRight,
                unitRight
            )
        }
        // Empty while no catalog info is cached.
        return ""
    }

    protected abstract fun loadCatalogInfoFromSharedPrefs(): CatalogInfo
    protected abstract fun saveCatalogInfoToSharedPrefs(catalogInfo: CatalogInfo)

    /**
     * Throwing InvalidCatalogException or returning null both make the work retry; any other
     * exception fails it.
     */
    @Throws(InvalidCatalogException::class)
    protected abstract fun queryCatalogBlock(catalogInfo: CatalogInfo?): ByteArray?

    protected abstract fun queryCatalogInfo(): CatalogInfo?
    protected abstract fun getCatalogDir(): File
    /**
     * Returning false makes the user see BROKEN_DB_FILE after the ".db" file was already written.
     */
    protected abstract fun installNewCatalog(): Boolean

    protected abstract fun shouldNotificationPlaySound(): Boolean
    protected abstract fun shouldNotificationVibrate(): Boolean
    protected abstract fun getIntentForNotification(type: CatalogBroadcastType): Intent

    /**
     * Marks a block the download loop should retry rather than fail on.
     */
    class InvalidCatalogException : Exception()

    companion object {
        /**
         * Android vibration pattern in milliseconds: no delay, vibrate 250, pause 250, vibrate
         * 350.
         */
        private val VIB_PATTERN = longArrayOf(0L, 250, 250, 350)
        private const val CATALOG_DOWNLOAD_CHANNEL = "CATALOG_DOWNLOAD_CHANNEL"

        @JvmStatic
        fun registerJob(context: Context, serviceClass: Class<out BaseCatalogDownloadService>, enforceWifi: Boolean) {
            val instance = WorkManager.getInstance(context)
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(if (enforceWifi) NetworkType.UNMETERED else NetworkType.CONNECTED)
                .build()
            // Linear backoff with a 10 s base delays retries by about 10 s, 20 s, 30 s and so on.
            val work = OneTimeWorkRequest.Builder(serviceClass)
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    10000L,
                    TimeUnit.MILLISECONDS
                )
                .setConstraints(constraints)
                .addTag(serviceClass.getSimpleName())
                .build()
            // Every subclass shares this unique name, and REPLACE cancels a running download,
            // whose onStopped then posts ERROR_DOWNLOAD.
            instance.beginUniqueWork("CatalogDownloadService", ExistingWorkPolicy.REPLACE, work)
                .enqueue()
        }

        /**
         * Creates the directory as a side effect, so callers can open the returned file for
         * writing right away.
         */
        @JvmStatic
        fun getCatalogFile(catalogDir: File, serverId: String, isPart: Boolean): File {
            catalogDir.mkdirs()
            return File(catalogDir, "catalog_$serverId${if (isPart) ".part" else ".db"}")
        }
    }
}
