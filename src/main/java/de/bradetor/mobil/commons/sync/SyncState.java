package de.bradetor.mobil.commons.sync;

/**
 * Sync state of an entity; stored by ordinal, so the order must not change.
 */
public enum SyncState {
    HOLD, PENDING, SYNCING, SYNCED, FAILED, FAILED_IGNORED
}
