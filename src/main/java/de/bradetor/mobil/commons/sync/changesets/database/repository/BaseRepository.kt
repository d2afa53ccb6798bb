package de.bradetor.mobil.commons.sync.changesets.database.repository

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery

import de.bradetor.mobil.commons.sync.changesets.database.dao.BaseCrudDao
import de.bradetor.mobil.commons.sync.changesets.database.model.BaseEntity

import kotlin.reflect.KClass

open class BaseRepository<T: BaseEntity>(
        open val dao: BaseCrudDao<T>,
        protected val entityClass: KClass<T>
) {

    operator fun get(uuid: String?): LiveData<T> {
        return dao.get(uuid)
    }

    fun getBlocking(uuid: String?): T? {
        // A null uuid returns null without querying the DAO.
        return if (uuid != null) {
            dao.getBlocking(uuid)
        } else {
            null
        }
    }

    fun deleteBlocking(uuid: String?): Boolean {
        // True when at least one row was removed.
        return dao.deleteBlocking(uuid) != 0
    }

    fun deleteAllBlocking() {
        val query = SimpleSQLiteQuery("DELETE FROM $tableName")
        dao.rawUpdateOrDelete(query)
    }

    /**
     * Deletes all rows with a [BaseEntity.uuid] occurring in [uuidCollection].
     *
     * @param uuidCollection
     *  List of [BaseEntity.uuid] to delete.
     * @return
     *  The number of deleted rows.
     */
    fun deleteByUuidsBlocking(uuidCollection: Collection<String>): Int {
        // Each uuid becomes an escaped SQL string literal
        val uuidsString = uuidCollection.joinToString(", ") { "'${it.replace("'", "''")}'" }
        val query = SimpleSQLiteQuery("DELETE FROM $tableName WHERE uuid IN ($uuidsString)")
        // A raw delete yields no result rows, so the matching rows are counted beforehand
        val count = uuidCollection.distinct().count { dao.getBlocking(it) != null }
        dao.rawUpdateOrDelete(query)
        return count
    }

    open fun save(value: T?): String {
        return if (value != null) {
            // Tries an update first and inserts only when no row matched. Returns the uuid on
            // success, otherwise an empty string, also for null input.
            if (dao.updateRow(value) > 0 || dao.insert(value) > 0) {
                value.uuid
            } else ""
        } else ""
    }

    fun update(value: T?) {
        if (value != null) dao.updateRow(value)
    }

    /**
     * The table name is the entity's simple class name, so the Room table must carry that exact
     * name.
     */
    val tableName: String
        get() = entityClass.java.simpleName
}
