package de.bradetor.mobil.zeit.sync;

/**
 * Event, dass sich die Konfiguration des Profils geändert hat
 */
public class ProfileChangedEvent {

    /**
     * Carries no data; receiving the event is the whole signal.
     */
    public ProfileChangedEvent() {
    }

}
