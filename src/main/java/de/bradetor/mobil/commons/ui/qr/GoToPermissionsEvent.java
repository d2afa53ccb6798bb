/*
 * Event without fields; receivers act on its type alone.
 */
package de.bradetor.mobil.commons.ui.qr;

public class GoToPermissionsEvent {
}
