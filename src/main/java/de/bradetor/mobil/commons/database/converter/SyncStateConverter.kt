/*
 * Lets Room store SyncState values as their enum ordinal and read them back; both directions
 * delegate to EnumTypeConverter and pass null through.
 */
package de.bradetor.mobil.commons.database.converter

import androidx.room.TypeConverter
import de.bradetor.mobil.commons.sync.SyncState

object SyncStateConverter {
    @TypeConverter
    @JvmStatic
    fun fromSyncStateToOrdinal(state: SyncState?): Int? = EnumTypeConverter.fromEnumToOrdinal(state)

    @TypeConverter
    @JvmStatic
    fun fromOrdinalToSyncState(ordinal: Int?): SyncState? =
        EnumTypeConverter.fromOrdinalToEnum(SyncState::class.java, ordinal)
}
