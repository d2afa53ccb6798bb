/*
 * Event without fields; receivers act on its type alone.
 */
package de.bradetor.mobil.commons.ui.account;

public class ShowAccountPickerEvent {
}
