/*
 * Declares Room queries for the DMSEntry table on top of the shared CRUD and document DAO
 * contracts, mixing LiveData reads that re-emit on changes with blocking reads for background
 * callers.
 */
package de.bradetor.mobil.commons.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import de.velvorio.ms.util.schnipsel.database.DocumentDao
import de.bradetor.mobil.commons.database.model.DMSEntry
import de.bradetor.mobil.commons.sync.changesets.database.dao.BaseCrudDao

@Dao
interface DMSEntryDao : BaseCrudDao<DMSEntry>, DocumentDao<DMSEntry>  {
    /**
     * Raw integer sync_state codes; they must match how that column is written.
     */
    @Query("SELECT * FROM DMSEntry WHERE sync_state IN (1, 2, 4)")
    fun getAllInSyncProgress(): LiveData<List<DMSEntry>>

    @Query("SELECT * FROM DMSEntry WHERE uuid IS :uuid")
    override fun getBlocking(uuid: String?): DMSEntry?

    @Query("SELECT * FROM DMSEntry WHERE uuid IS :uuid")
    override fun get(uuid: String?): LiveData<DMSEntry>

    /**
     * IS makes a null argument match rows whose column is NULL instead of matching nothing.
     */
    @Query("SELECT * FROM DMSEntry WHERE uuid IS :uuid AND dokumentenEintragID IS :dokumentenEintragID")
    fun getBlocking(uuid: String?, dokumentenEintragID: String?): DMSEntry?

    @RawQuery(observedEntities = [DMSEntry::class])
    override fun get(query: SupportSQLiteQuery): LiveData<DMSEntry>

    @RawQuery(observedEntities = [DMSEntry::class])
    override fun getList(query: SupportSQLiteQuery): LiveData<List<DMSEntry>>

    @Query("SELECT * FROM DMSEntry WHERE sync_state IS 1")
    fun getAllPendingBlocking(): List<DMSEntry>

    /**
     * Returns the number of rows deleted, so zero means no row had that uuid.
     */
    @Query("DELETE FROM DMSEntry WHERE uuid IS :uuid")
    override fun deleteBlocking(uuid: String?): Int
}
