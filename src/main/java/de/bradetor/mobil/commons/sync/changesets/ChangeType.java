package de.bradetor.mobil.commons.sync.changesets;

/**
 * What happened to an entity on the server; stored in the low two bits of a change.
 */
public enum ChangeType {
    UPDATE, DELETE
}
