/*
 * Syncs one changeset subject by taking changed ids from ChangesetMerger and requesting them from
 * the server in batches through newCall. Each batch's DTOs go to processAddOrUpdate inside a Room
 * transaction, and removed ids are then deleted before the stored changesets are cleared. sync
 * returns a ChangeResult whose index lets a later call resume after a failed batch. A
 * ReentrantLock keeps runs from overlapping, and the merger is reset after every attempt.
 * Subclasses supply the call and DTO handling and may hook in before requests and deletes.
 */
package de.bradetor.mobil.commons.sync.changesets.service

import androidx.annotation.VisibleForTesting
import androidx.room.RoomDatabase

import de.bradetor.mobil.commons.sync.changesets.ChangesetMerger
import de.bradetor.mobil.commons.sync.changesets.ChangesetStorage
import de.bradetor.mobil.commons.sync.changesets.database.model.BaseEntity
import de.bradetor.mobil.commons.sync.changesets.database.repository.BaseRepository
import de.bradetor.mobil.commons.utils.ApiSuccess
import de.bradetor.mobil.commons.utils.executeApiCall

import java.util.concurrent.locks.ReentrantLock

import retrofit2.Call

/**
 *
 * @param <Entity>
 *  Type of the database entity. Must implement [BaseEntity].
 * @param <DTO>
 *  Type of the received data transfer object.
 */
abstract class ListChangeableService<Entity : BaseEntity, DTO, ChangeSubject : Enum<*>> protected constructor(
        private val db: RoomDatabase,
        private val storage: ChangesetStorage<ChangeSubject>,
        private val repository: BaseRepository<Entity>,
        private val lock: ReentrantLock,
        private val subject: ChangeSubject
) {

    private val merger = ChangesetMerger(subject, storage)
    /**
     * When true and sync starts at index 0, the tables are emptied first for a full reload.
     */
    private var isInitial = false

    fun setInitial(initial: Boolean) {
        isInitial = initial
    }

    companion object {
        /**
         * Also used for delete batches, even when a subclass overrides stepSize.
         */
        private var DEFAULT_STEP_SIZE = 500
    }

    /**
     * Result of the change. Contains information to store the state.
     */
    class ChangeResult(
            /**
             * Index of the current element.
             */
            val index: Int,
            /**
             * Flag that indicates if the change was successful.
             */
            val success: Boolean
    )

    @VisibleForTesting
    protected open fun getChangedIds(): Set<String> {
        return merger.changedIds
    }

    protected open val stepSize: Int
        get() = DEFAULT_STEP_SIZE

    fun sync(startIndex: Int): ChangeResult {
        // Does not wait: if another sync holds the lock, this returns index 0 and failure at once.
        if (!lock.tryLock()) return ChangeResult(0, false)

        try {
            var pos = startIndex
            // Only on a fresh start, so resuming an initial sync keeps rows that earlier batches
            // already stored.
            if (isInitial && pos == 0) {
                clearRelevantTables()
            }
            val changedIds = getChangedIds()
            val changedIter= changedIds.iterator().toSevenMileIterator(stepSize)
            // Skips the first pos ids, so resuming relies on the ids coming back in the same order
            // as in the earlier run.
            changedIter.jumpTo(pos)

            while (changedIter.hasNext()) { // seven mile boots
                val nextSubset = changedIter.next()
                onBeforeCalling(nextSubset)

                val call = newCall(ArrayList(nextSubset))
                val response = call.executeApiCall()
                // A failed call or parse returns the current pos, so the batch is retried; with
                // stepSize 500, a failure in the third batch returns 1000.
                if (response is ApiSuccess) {
                    val (_, dtos) = response
                    val success = try {
                        // A ClassCastException raised while parsing counts as a failed batch.
                        parseResponse(dtos as List<DTO>)
                    } catch (e: ClassCastException) {
                        return ChangeResult(pos, false)
                    }
                    if (!success) return ChangeResult(pos, false)
                }
                else return ChangeResult(pos, false)
                pos += stepSize
            }
            // Deletes run only after every batch succeeded, and a delete failure restarts from
            // index 0.
            if (!deleteOldEntities()) return ChangeResult(0, false)
            val success = storage.clearChangesets(subject)
            // On success the index is the total number of changed ids.
            return ChangeResult(if (success) changedIds.size else 0, success)
        } finally {
            // Runs on every exit path, including the early returns.
            merger.reset()
            lock.unlock()
        }
    }

    /**
     * Handles all DTOs in one Room transaction and stops at the first one that processAddOrUpdate
     * rejects.
     */
    fun parseResponse(listOfChangeables: List<DTO>): Boolean = db.runInTransaction<Boolean> {
        for (it in listOfChangeables) {
            if (!processAddOrUpdate(it, repository)) {
                return@runInTransaction false
            }
        }
        true
    }

    protected abstract fun newCall(requestedUuids: List<String>): Call<*>

    protected abstract fun processAddOrUpdate(dto: DTO, repository: BaseRepository<Entity>): Boolean

    protected open fun onBeforeCalling(requestedUuids: Set<String>) {

    }

    protected open fun onBeforeDeleting(removedIds: Set<String>) {

    }

    /**
     * Deletes removed ids in chunks inside one transaction and returns true unless an exception
     * escapes.
     */
    private fun deleteOldEntities(): Boolean = db.runInTransaction<Boolean> {
        val iter = merger.removedIds.iterator().toSevenMileIterator(DEFAULT_STEP_SIZE)
        while (iter.hasNext()) {
            val nextSubset = iter.next()
            onBeforeDeleting(nextSubset)
            doDelete(nextSubset)
        }
        true
    }

    protected open fun doDelete(removedIds: Set<String>) {
        repository.deleteByUuidsBlocking(removedIds)
    }

    /**
     * By default empties the repository's whole table.
     */
    protected open fun clearRelevantTables() {
        repository.deleteAllBlocking()
    }
}
