/*
 * Event object carrying the id of a selected gang in a public, mutable field.
 */
package de.bradetor.mobil.zeit.util;

public class GangSelectedEvent {
    public long gangId;

    public GangSelectedEvent(long gangId){
        this.gangId = gangId;
    }
}
