package de.velvorio.ms.util.trampolin.room

import androidx.room.Insert
import androidx.room.OnConflictStrategy

/**
 * Base of the app's Room DAOs: inserting a row returns its row id, -1 if none was inserted.
 */
interface CrudDao<T> {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(value: T): Long
}
