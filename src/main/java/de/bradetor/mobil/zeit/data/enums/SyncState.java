/*
 * Maps synchronisation states to ids 1 to 3 and resolves stored ids back, throwing on any other
 * value.
 */
package de.bradetor.mobil.zeit.data.enums;

/**
 * Synchronisationsstatus
 */
public enum SyncState {

    DONT_SYNC(1),
    NEED_TO_SYNC(2),
    SYNCED(3);

    private int id;


    private SyncState(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: getById(2) yields NEED_TO_SYNC; ids are compared exactly, so 0 throws
     * IllegalArgumentException.
     */
    public static SyncState getById(int id) throws IllegalArgumentException {
        for (SyncState syncState : SyncState.values()) {
            if (id == syncState.getId()){
                return syncState;
            }
        }

        throw new IllegalArgumentException("Unkown id " + id);
    }
}
