/*
 * An empty event marking that no required permission is missing.
 */
package de.bradetor.mobil.commons.ui.permission;

public class OnAllPermissionsGrantedEvent {
}
