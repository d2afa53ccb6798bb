/*
 * Posted by EulaViewModel with the user's choice, true on accept and false on decline.
 */
package de.bradetor.mobil.commons.ui.eula;

public class OnEulaReadEvent {
    public final boolean accepted;

    public OnEulaReadEvent(boolean accepted) {
        this.accepted = accepted;
    }
}
