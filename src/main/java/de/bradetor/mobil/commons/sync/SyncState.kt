package de.bradetor.mobil.commons.sync

/**
 * Sync state of an entity, stored as its ordinal (DMSEntryDao queries 1 = PENDING, 2 = SYNCING,
 * 4 = FAILED).
 */
enum class SyncState {
	HOLD, PENDING, SYNCING, SYNCED, FAILED, FAILED_IGNORED
}
