/*
 * Event without fields; receivers act on its type alone.
 */
package de.bradetor.mobil.commons.ui.base;

public class GoToChooseAccountEvent {
}
