package de.bradetor.mobil.commons.database.converter

/**
 * Stored ordinals follow declaration order, so reordering enum constants changes saved rows; an
 * out-of-range ordinal throws.
 */
object EnumTypeConverter {
    /**
     * use ordinal of enum to store in [de.bradetor.mobil.commons.database]
     */
    fun <T : Enum<T>> fromEnumToOrdinal(type: T?): Int? = type?.ordinal

    /**
     * get enum with ordinal from [de.bradetor.mobil.commons.database]
     */
    fun <T : Enum<T>> fromOrdinalToEnum(enum: Class<T>, ordinal: Int?): T? = ordinal?.let { enum.enumConstants?.get(it) }
}
