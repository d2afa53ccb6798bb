package de.bradetor.mobil.commons.sync.catalog

/**
 * State of a catalog download, shown in its notification and handed to the app's notification intent.
 */
enum class CatalogBroadcastType {
    PROGRESS, NO_SD_CARD, INSUFFICIENT_MEMORY, ABORTED, FINISHED, ERROR_DOWNLOAD, BROKEN_DB_FILE
}
