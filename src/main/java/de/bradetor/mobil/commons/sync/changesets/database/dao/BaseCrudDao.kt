/*
 * Room DAO contract that adds row updates, raw update or delete statements, and uuid-keyed reads
 * and deletes on top of CrudDao, for BaseRepository to call.
 */
package de.bradetor.mobil.commons.sync.changesets.database.dao

import androidx.lifecycle.LiveData
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery

import de.velvorio.ms.util.trampolin.room.CrudDao

interface BaseCrudDao<T> : CrudDao<T> {
    @Update
    fun updateRow(value: T): Int

    @RawQuery
    fun rawUpdateOrDelete(statement: SimpleSQLiteQuery): Int

    fun get(uuid: String?): LiveData<T>

    fun getBlocking(uuid: String?): T?

    fun deleteBlocking(uuid: String?): Int
}
